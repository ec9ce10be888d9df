/*
 * Declares the EnumTable singleton registered under the name VkAccessFlagBits2.
 */
package com.google.sherlock.frame.data.sql.tables

object VkAccessFlagBits2Table : EnumTable(name = "VkAccessFlagBits2")
