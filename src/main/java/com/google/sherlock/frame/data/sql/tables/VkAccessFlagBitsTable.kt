/*
 * Declares the EnumTable singleton registered under the table name VkAccessFlagBits.
 */
package com.google.sherlock.frame.data.sql.tables

object VkAccessFlagBitsTable : EnumTable(name = "VkAccessFlagBits")
