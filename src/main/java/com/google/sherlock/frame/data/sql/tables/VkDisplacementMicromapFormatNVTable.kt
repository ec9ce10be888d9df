/*
 * Defines a single shared EnumTable named VkDisplacementMicromapFormatNV, tagged with the one
 * extension its annotation lists.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkanExtension(names = ["VK_NV_displacement_micromap"])
object VkDisplacementMicromapFormatNVTable : EnumTable("VkDisplacementMicromapFormatNV")
