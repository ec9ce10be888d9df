/*
 * Declares the VkAccessFlagBits3KHR EnumTable, marked as unsupported under the VK_KHR_maintenance8
 * extension.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@UnsupportedVulkanExtension(names = ["VK_KHR_maintenance8"])
@StabilityInferred(parameters = 1)
object VkAccessFlagBits3KHRTable : EnumTable("VkAccessFlagBits3KHR")
