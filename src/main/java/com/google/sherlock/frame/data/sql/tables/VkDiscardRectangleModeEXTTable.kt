/*
 * Defines a single shared EnumTable named VkDiscardRectangleModeEXT, tagged with one extension
 * name.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkanExtension(names = ["VK_EXT_discard_rectangles"])
object VkDiscardRectangleModeEXTTable : EnumTable("VkDiscardRectangleModeEXT")
