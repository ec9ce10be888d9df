/*
 * Defines a single shared EnumTable named VkDeviceAddressBindingFlagBitsEXT, tagged with the one
 * extension its annotation lists.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkanExtension(names = ["VK_EXT_device_address_binding_report"])
object VkDeviceAddressBindingFlagBitsEXTTable : EnumTable("VkDeviceAddressBindingFlagBitsEXT")
