/*
 * Defines a single shared EnumTable named VkCopyAccelerationStructureModeKHR, tagged with the two
 * extension names its annotation lists.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkanExtension(names = ["VK_KHR_acceleration_structure", "VK_NV_ray_tracing"])
object VkCopyAccelerationStructureModeKHRTable : EnumTable("VkCopyAccelerationStructureModeKHR")
