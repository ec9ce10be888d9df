/*
 * Declares the EnumTable singleton registered under the name
 * VkAccelerationStructureCompatibilityKHR.
 */
package com.google.sherlock.frame.data.sql.tables

object VkAccelerationStructureCompatibilityKHRTable : EnumTable(name = "VkAccelerationStructureCompatibilityKHR")
