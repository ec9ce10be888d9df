/*
 * Exposed table VkVideoCodecOperationFlagBitsKHR; it declares nothing itself, so EnumTable
 * supplies every column.
 */
package com.google.sherlock.frame.data.sql.tables

object VkVideoCodecOperationFlagBitsKHRTable : EnumTable("VkVideoCodecOperationFlagBitsKHR")
