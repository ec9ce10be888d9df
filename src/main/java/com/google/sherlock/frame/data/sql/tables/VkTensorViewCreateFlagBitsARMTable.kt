/*
 * Singleton EnumTable for VkTensorViewCreateFlagBitsARM; SqlEnums reads its value and valueName
 * columns to map Ints to entries.
 */
package com.google.sherlock.frame.data.sql.tables

object VkTensorViewCreateFlagBitsARMTable : EnumTable("VkTensorViewCreateFlagBitsARM")
