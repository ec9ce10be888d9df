/*
 * Defines a single shared EnumTable named VkDisplayPlaneAlphaFlagBitsKHR, tagged with one
 * extension name.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkanExtension(names = ["VK_KHR_display"])
object VkDisplayPlaneAlphaFlagBitsKHRTable : EnumTable("VkDisplayPlaneAlphaFlagBitsKHR")
