/*
 * Names an EnumTable StdVideoAV1FrameType, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoAV1FrameTypeTable : EnumTable("StdVideoAV1FrameType")
