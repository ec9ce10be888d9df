/*
 * Declares the VkBuildMicromapFlagBitsEXT EnumTable, marked as unsupported under the
 * VK_EXT_opacity_micromap extension.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@UnsupportedVulkanExtension(names = ["VK_EXT_opacity_micromap"])
@StabilityInferred(parameters = 1)
object VkBuildMicromapFlagBitsEXTTable : EnumTable("VkBuildMicromapFlagBitsEXT")
