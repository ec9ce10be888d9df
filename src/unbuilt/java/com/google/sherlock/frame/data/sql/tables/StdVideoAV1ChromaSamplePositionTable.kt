/*
 * Names an EnumTable StdVideoAV1ChromaSamplePosition, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoAV1ChromaSamplePositionTable : EnumTable("StdVideoAV1ChromaSamplePosition")
