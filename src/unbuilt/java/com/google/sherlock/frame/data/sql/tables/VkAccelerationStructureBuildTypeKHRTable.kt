/*
 * Declares the EnumTable singleton registered under the name VkAccelerationStructureBuildTypeKHR.
 */
package com.google.sherlock.frame.data.sql.tables

object VkAccelerationStructureBuildTypeKHRTable : EnumTable(name = "VkAccelerationStructureBuildTypeKHR")
