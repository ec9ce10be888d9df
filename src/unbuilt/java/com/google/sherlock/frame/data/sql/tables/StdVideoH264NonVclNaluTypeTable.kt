/*
 * Names an EnumTable StdVideoH264NonVclNaluType, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoH264NonVclNaluTypeTable : EnumTable("StdVideoH264NonVclNaluType")
