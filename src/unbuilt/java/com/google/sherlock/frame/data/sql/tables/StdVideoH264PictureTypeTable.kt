/*
 * Names an EnumTable StdVideoH264PictureType, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoH264PictureTypeTable : EnumTable("StdVideoH264PictureType")
