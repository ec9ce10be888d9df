/*
 * Names an EnumTable StdVideoH264WeightedBipredIdc, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoH264WeightedBipredIdcTable : EnumTable("StdVideoH264WeightedBipredIdc")
