/*
 * Exposed table VkColorSpaceKHR; it declares nothing itself, so EnumTable supplies every column.
 */
package com.google.sherlock.frame.data.sql.tables

object VkColorSpaceKHRTable : EnumTable("VkColorSpaceKHR")
