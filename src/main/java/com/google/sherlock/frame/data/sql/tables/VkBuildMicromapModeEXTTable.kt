/*
 * Declares the VkBuildMicromapModeEXT EnumTable, which shares the unsupported
 * VK_EXT_opacity_micromap extension tag.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@UnsupportedVulkanExtension(names = ["VK_EXT_opacity_micromap"])
@StabilityInferred(parameters = 1)
object VkBuildMicromapModeEXTTable : EnumTable("VkBuildMicromapModeEXT")
