/*
 * Defines a single shared EnumTable named VkDriverId, tagged through the Vulkan 1.2 annotation.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkan12(extensions = ["VK_KHR_driver_properties"])
object VkDriverIdTable : EnumTable("VkDriverId")
