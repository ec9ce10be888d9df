/*
 * Declares the EnumTable singleton registered under the name VkBufferCreateFlagBits.
 */
package com.google.sherlock.frame.data.sql.tables

object VkBufferCreateFlagBitsTable : EnumTable(name = "VkBufferCreateFlagBits")
