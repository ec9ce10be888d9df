/*
 * Defines a single shared EnumTable named VkCopyMicromapModeEXT, tagged with one extension name.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkanExtension(names = ["VK_EXT_opacity_micromap"])
object VkCopyMicromapModeEXTTable : EnumTable("VkCopyMicromapModeEXT")
