/*
 * Names an EnumTable StdVideoH264ModificationOfPicNumsIdc, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoH264ModificationOfPicNumsIdcTable : EnumTable("StdVideoH264ModificationOfPicNumsIdc")
