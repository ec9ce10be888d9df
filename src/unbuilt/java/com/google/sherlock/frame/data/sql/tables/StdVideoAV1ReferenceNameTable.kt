/*
 * Names an EnumTable StdVideoAV1ReferenceName, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoAV1ReferenceNameTable : EnumTable("StdVideoAV1ReferenceName")
