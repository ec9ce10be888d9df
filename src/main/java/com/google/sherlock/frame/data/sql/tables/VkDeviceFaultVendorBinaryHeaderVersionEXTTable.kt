/*
 * Defines a single shared EnumTable named VkDeviceFaultVendorBinaryHeaderVersionEXT, tagged with
 * the same two extension names as the fault address table.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkanExtension(names = ["VK_EXT_device_fault", "VK_KHR_device_fault"])
object VkDeviceFaultVendorBinaryHeaderVersionEXTTable :
  EnumTable("VkDeviceFaultVendorBinaryHeaderVersionEXT")
