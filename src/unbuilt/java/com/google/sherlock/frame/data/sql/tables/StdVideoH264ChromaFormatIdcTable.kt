/*
 * Names an EnumTable StdVideoH264ChromaFormatIdc, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoH264ChromaFormatIdcTable : EnumTable("StdVideoH264ChromaFormatIdc")
