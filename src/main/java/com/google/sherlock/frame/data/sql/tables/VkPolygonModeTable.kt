/*
 * Exposed table VkPolygonMode; it declares nothing itself, so EnumTable supplies every column.
 */
package com.google.sherlock.frame.data.sql.tables

object VkPolygonModeTable : EnumTable("VkPolygonMode")
