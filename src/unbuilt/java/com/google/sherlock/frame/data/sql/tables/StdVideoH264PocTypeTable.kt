/*
 * Names an EnumTable StdVideoH264PocType, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoH264PocTypeTable : EnumTable("StdVideoH264PocType")
