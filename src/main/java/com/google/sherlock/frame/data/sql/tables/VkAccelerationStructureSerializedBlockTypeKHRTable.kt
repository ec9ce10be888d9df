/*
 * Declares a singleton EnumTable named for VkAccelerationStructureSerializedBlockTypeKHR.
 */
package com.google.sherlock.frame.data.sql.tables

object VkAccelerationStructureSerializedBlockTypeKHRTable :
  EnumTable("VkAccelerationStructureSerializedBlockTypeKHR")
