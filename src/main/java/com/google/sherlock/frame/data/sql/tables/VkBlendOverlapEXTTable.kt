/*
 * Declares the VkBlendOverlapEXT EnumTable, marked as unsupported under the
 * VK_EXT_blend_operation_advanced extension.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@UnsupportedVulkanExtension(names = ["VK_EXT_blend_operation_advanced"])
@StabilityInferred(parameters = 1)
object VkBlendOverlapEXTTable : EnumTable("VkBlendOverlapEXT")
