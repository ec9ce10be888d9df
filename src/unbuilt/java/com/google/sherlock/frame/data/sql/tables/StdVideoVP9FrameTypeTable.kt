/*
 * Names an EnumTable StdVideoVP9FrameType, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoVP9FrameTypeTable : EnumTable("StdVideoVP9FrameType")
