/*
 * Declares the VkAccelerationStructureBuildTypeKHR EnumTable, marked as unsupported under the
 * VK_KHR_acceleration_structure extension.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@UnsupportedVulkanExtension(names = ["VK_KHR_acceleration_structure"])
@StabilityInferred(parameters = 1)
object VkAccelerationStructureBuildTypeKHRTable : EnumTable("VkAccelerationStructureBuildTypeKHR")
