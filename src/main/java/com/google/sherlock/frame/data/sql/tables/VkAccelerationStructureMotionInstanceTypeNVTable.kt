/*
 * Declares the EnumTable for VkAccelerationStructureMotionInstanceTypeNV, tagged as part of the
 * unsupported VK_NV_ray_tracing_motion_blur extension.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@UnsupportedVulkanExtension(names = ["VK_NV_ray_tracing_motion_blur"])
@StabilityInferred(parameters = 1)
object VkAccelerationStructureMotionInstanceTypeNVTable :
  EnumTable("VkAccelerationStructureMotionInstanceTypeNV")
