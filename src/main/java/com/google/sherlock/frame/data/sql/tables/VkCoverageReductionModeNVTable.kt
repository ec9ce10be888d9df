/*
 * Defines a single shared EnumTable named VkCoverageReductionModeNV, tagged with one extension
 * name.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkanExtension(names = ["VK_NV_coverage_reduction_mode"])
object VkCoverageReductionModeNVTable : EnumTable("VkCoverageReductionModeNV")
