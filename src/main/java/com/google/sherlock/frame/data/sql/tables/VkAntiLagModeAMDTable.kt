/*
 * Declares the VkAntiLagModeAMD EnumTable, marked as unsupported under the VK_AMD_anti_lag
 * extension.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@UnsupportedVulkanExtension(names = ["VK_AMD_anti_lag"])
@StabilityInferred(parameters = 1)
object VkAntiLagModeAMDTable : EnumTable("VkAntiLagModeAMD")
