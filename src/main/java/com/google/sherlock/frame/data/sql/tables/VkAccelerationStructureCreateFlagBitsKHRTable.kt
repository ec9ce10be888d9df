/*
 * Declares the EnumTable for VkAccelerationStructureCreateFlagBitsKHR, flagged as an unsupported
 * VK_KHR_acceleration_structure extension type.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@UnsupportedVulkanExtension(names = ["VK_KHR_acceleration_structure"])
@StabilityInferred(parameters = 1)
object VkAccelerationStructureCreateFlagBitsKHRTable :
  EnumTable("VkAccelerationStructureCreateFlagBitsKHR")
