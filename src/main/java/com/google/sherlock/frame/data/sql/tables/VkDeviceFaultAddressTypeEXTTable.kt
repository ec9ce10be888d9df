/*
 * Defines a single shared EnumTable named VkDeviceFaultAddressTypeEXT, tagged with both extension
 * names its annotation lists.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkanExtension(names = ["VK_EXT_device_fault", "VK_KHR_device_fault"])
object VkDeviceFaultAddressTypeEXTTable : EnumTable("VkDeviceFaultAddressTypeEXT")
