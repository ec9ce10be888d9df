/*
 * Names an EnumTable StdVideoH264CabacInitIdc, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoH264CabacInitIdcTable : EnumTable("StdVideoH264CabacInitIdc")
