/*
 * Declares the EnumTable singleton registered under the name
 * VkAccelerationStructureCreateFlagBitsKHR.
 */
package com.google.sherlock.frame.data.sql.tables

object VkAccelerationStructureCreateFlagBitsKHRTable : EnumTable(name = "VkAccelerationStructureCreateFlagBitsKHR")
