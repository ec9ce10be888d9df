/*
 * Names an EnumTable StdVideoAV1ColorPrimaries, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoAV1ColorPrimariesTable : EnumTable("StdVideoAV1ColorPrimaries")
