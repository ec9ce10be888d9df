/*
 * Defines a single shared EnumTable named VkDebugReportObjectTypeEXT, tagged with both extension
 * names its annotation lists.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkanExtension(names = ["VK_EXT_debug_report", "VK_EXT_debug_marker"])
object VkDebugReportObjectTypeEXTTable : EnumTable("VkDebugReportObjectTypeEXT")
