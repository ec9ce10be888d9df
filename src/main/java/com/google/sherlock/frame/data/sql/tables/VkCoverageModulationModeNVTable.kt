/*
 * Defines a single shared EnumTable named VkCoverageModulationModeNV, tagged with the one
 * extension its annotation lists.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkanExtension(names = ["VK_NV_framebuffer_mixed_samples"])
object VkCoverageModulationModeNVTable : EnumTable("VkCoverageModulationModeNV")
