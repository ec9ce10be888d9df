/*
 * Names an EnumTable StdVideoAV1TxMode, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoAV1TxModeTable : EnumTable("StdVideoAV1TxMode")
