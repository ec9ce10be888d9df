/*
 * Defines a single shared EnumTable named VkDeviceAddressBindingTypeEXT, tagged with the same
 * single extension name as its flag-bits counterpart.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkanExtension(names = ["VK_EXT_device_address_binding_report"])
object VkDeviceAddressBindingTypeEXTTable : EnumTable("VkDeviceAddressBindingTypeEXT")
