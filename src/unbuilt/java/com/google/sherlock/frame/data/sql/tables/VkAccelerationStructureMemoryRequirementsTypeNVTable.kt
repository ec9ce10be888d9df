/*
 * Declares the EnumTable singleton registered under the name
 * VkAccelerationStructureMemoryRequirementsTypeNV.
 */
package com.google.sherlock.frame.data.sql.tables

object VkAccelerationStructureMemoryRequirementsTypeNVTable : EnumTable(name = "VkAccelerationStructureMemoryRequirementsTypeNV")
