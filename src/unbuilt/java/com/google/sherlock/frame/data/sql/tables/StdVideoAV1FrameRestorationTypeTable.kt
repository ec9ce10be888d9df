/*
 * Names an EnumTable StdVideoAV1FrameRestorationType, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoAV1FrameRestorationTypeTable : EnumTable("StdVideoAV1FrameRestorationType")
