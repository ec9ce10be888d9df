/*
 * Declares the EnumTable for VkAccelerationStructureCompatibilityKHR and tags it with the
 * unsupported VK_KHR_acceleration_structure extension.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@UnsupportedVulkanExtension(names = ["VK_KHR_acceleration_structure"])
@StabilityInferred(parameters = 1)
object VkAccelerationStructureCompatibilityKHRTable :
  EnumTable("VkAccelerationStructureCompatibilityKHR")
