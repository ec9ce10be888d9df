/*
 * Names an EnumTable StdVideoAV1Level, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoAV1LevelTable : EnumTable("StdVideoAV1Level")
