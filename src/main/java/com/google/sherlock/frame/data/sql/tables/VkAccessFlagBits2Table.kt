/*
 * Declares the VkAccessFlagBits2 EnumTable, marked unsupported for Vulkan 1.3 and
 * VK_KHR_synchronization2.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@UnsupportedVulkan13(extensions = ["VK_KHR_synchronization2"])
@StabilityInferred(parameters = 1)
object VkAccessFlagBits2Table : EnumTable("VkAccessFlagBits2")
