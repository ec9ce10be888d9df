/*
 * Exposed table VkValidationCheckEXT; it declares nothing itself, so EnumTable supplies every
 * column.
 */
package com.google.sherlock.frame.data.sql.tables

object VkValidationCheckEXTTable : EnumTable("VkValidationCheckEXT")
