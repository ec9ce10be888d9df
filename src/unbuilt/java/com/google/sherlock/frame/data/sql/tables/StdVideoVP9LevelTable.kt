/*
 * Names an EnumTable StdVideoVP9Level, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoVP9LevelTable : EnumTable("StdVideoVP9Level")
