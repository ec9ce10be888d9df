/*
 * Declares the EnumTable for VkAccelerationStructureMemoryRequirementsTypeNV, flagged as belonging
 * to the unsupported VK_NV_ray_tracing extension.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@UnsupportedVulkanExtension(names = ["VK_NV_ray_tracing"])
@StabilityInferred(parameters = 1)
object VkAccelerationStructureMemoryRequirementsTypeNVTable :
  EnumTable("VkAccelerationStructureMemoryRequirementsTypeNV")
