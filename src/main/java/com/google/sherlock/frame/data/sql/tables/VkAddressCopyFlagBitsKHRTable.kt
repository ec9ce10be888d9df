/*
 * Declares the VkAddressCopyFlagBitsKHR EnumTable, marked as unsupported under the
 * VK_KHR_copy_memory_indirect extension.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@UnsupportedVulkanExtension(names = ["VK_KHR_copy_memory_indirect"])
@StabilityInferred(parameters = 1)
object VkAddressCopyFlagBitsKHRTable : EnumTable("VkAddressCopyFlagBitsKHR")
