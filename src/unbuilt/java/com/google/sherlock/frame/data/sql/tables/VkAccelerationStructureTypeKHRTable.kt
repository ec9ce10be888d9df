/*
 * Declares the EnumTable singleton registered under the name VkAccelerationStructureTypeKHR.
 */
package com.google.sherlock.frame.data.sql.tables

object VkAccelerationStructureTypeKHRTable : EnumTable(name = "VkAccelerationStructureTypeKHR")
