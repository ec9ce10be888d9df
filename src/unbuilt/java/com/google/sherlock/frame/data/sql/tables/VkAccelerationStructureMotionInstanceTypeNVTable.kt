/*
 * Declares the EnumTable singleton registered under the name
 * VkAccelerationStructureMotionInstanceTypeNV.
 */
package com.google.sherlock.frame.data.sql.tables

object VkAccelerationStructureMotionInstanceTypeNVTable : EnumTable(name = "VkAccelerationStructureMotionInstanceTypeNV")
