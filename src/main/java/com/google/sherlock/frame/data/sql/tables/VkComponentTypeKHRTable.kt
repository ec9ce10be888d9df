/*
 * Declares the VkComponentTypeKHR EnumTable, tagged as unsupported under three extensions:
 * VK_NV_cooperative_vector, VK_KHR_cooperative_matrix and VK_NV_cooperative_matrix.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@UnsupportedVulkanExtension(
  names = ["VK_NV_cooperative_vector", "VK_KHR_cooperative_matrix", "VK_NV_cooperative_matrix"]
)
@StabilityInferred(parameters = 1)
object VkComponentTypeKHRTable : EnumTable("VkComponentTypeKHR")
