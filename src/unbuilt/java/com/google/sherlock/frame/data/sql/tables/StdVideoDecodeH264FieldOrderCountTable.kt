/*
 * Names an EnumTable StdVideoDecodeH264FieldOrderCount, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoDecodeH264FieldOrderCountTable : EnumTable("StdVideoDecodeH264FieldOrderCount")
