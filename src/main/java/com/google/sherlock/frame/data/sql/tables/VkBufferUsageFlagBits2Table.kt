/*
 * Declares the VkBufferUsageFlagBits2 EnumTable, marked unsupported for Vulkan 1.4 along with
 * VK_KHR_maintenance5 and VK_KHR_extended_flags.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@UnsupportedVulkan14(extensions = ["VK_KHR_maintenance5", "VK_KHR_extended_flags"])
@StabilityInferred(parameters = 1)
object VkBufferUsageFlagBits2Table : EnumTable("VkBufferUsageFlagBits2")
