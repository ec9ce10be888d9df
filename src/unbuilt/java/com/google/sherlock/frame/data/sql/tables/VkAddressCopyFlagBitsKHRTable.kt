/*
 * Declares the EnumTable singleton registered under the name VkAddressCopyFlagBitsKHR.
 */
package com.google.sherlock.frame.data.sql.tables

object VkAddressCopyFlagBitsKHRTable : EnumTable(name = "VkAddressCopyFlagBitsKHR")
