/*
 * Declares the EnumTable singleton registered under the name VkAccessFlagBits3KHR.
 */
package com.google.sherlock.frame.data.sql.tables

object VkAccessFlagBits3KHRTable : EnumTable(name = "VkAccessFlagBits3KHR")
