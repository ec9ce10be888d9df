/*
 * Names an EnumTable StdVideoAV1Profile, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoAV1ProfileTable : EnumTable("StdVideoAV1Profile")
