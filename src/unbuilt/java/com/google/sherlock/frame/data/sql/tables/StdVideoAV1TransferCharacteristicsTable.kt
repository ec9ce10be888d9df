/*
 * Names an EnumTable StdVideoAV1TransferCharacteristics, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoAV1TransferCharacteristicsTable : EnumTable("StdVideoAV1TransferCharacteristics")
