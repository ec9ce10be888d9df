/*
 * Names an EnumTable StdVideoH264ProfileIdc, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoH264ProfileIdcTable : EnumTable("StdVideoH264ProfileIdc")
