/*
 * Names an EnumTable StdVideoH264DisableDeblockingFilterIdc, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoH264DisableDeblockingFilterIdcTable : EnumTable("StdVideoH264DisableDeblockingFilterIdc")
