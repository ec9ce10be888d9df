/*
 * Names an EnumTable StdVideoH264LevelIdc, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoH264LevelIdcTable : EnumTable("StdVideoH264LevelIdc")
