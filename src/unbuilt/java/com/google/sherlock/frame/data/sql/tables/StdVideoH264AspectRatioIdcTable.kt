/*
 * Names an EnumTable StdVideoH264AspectRatioIdc, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoH264AspectRatioIdcTable : EnumTable("StdVideoH264AspectRatioIdc")
