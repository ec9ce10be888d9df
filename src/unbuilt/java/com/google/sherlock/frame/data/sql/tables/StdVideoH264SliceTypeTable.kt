/*
 * Names an EnumTable StdVideoH264SliceType, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoH264SliceTypeTable : EnumTable("StdVideoH264SliceType")
