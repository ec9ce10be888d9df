/*
 * Names an EnumTable StdVideoVP9ColorSpace, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoVP9ColorSpaceTable : EnumTable("StdVideoVP9ColorSpace")
