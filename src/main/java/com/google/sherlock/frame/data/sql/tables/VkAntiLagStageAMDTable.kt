/*
 * Declares the VkAntiLagStageAMD EnumTable, which shares the unsupported VK_AMD_anti_lag extension
 * tag.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@UnsupportedVulkanExtension(names = ["VK_AMD_anti_lag"])
@StabilityInferred(parameters = 1)
object VkAntiLagStageAMDTable : EnumTable("VkAntiLagStageAMD")
