/*
 * Declares the VkBuildAccelerationStructureFlagBitsKHR EnumTable, tagged as unsupported under both
 * VK_KHR_acceleration_structure and VK_NV_ray_tracing.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@UnsupportedVulkanExtension(
  names = ["VK_KHR_acceleration_structure", "VK_NV_ray_tracing"]
)
@StabilityInferred(parameters = 1)
object VkBuildAccelerationStructureFlagBitsKHRTable :
  EnumTable("VkBuildAccelerationStructureFlagBitsKHR")
