/*
 * Names an EnumTable StdVideoH264MemMgmtControlOp, adding no columns of its own.
 */
package com.google.sherlock.frame.data.sql.tables

object StdVideoH264MemMgmtControlOpTable : EnumTable("StdVideoH264MemMgmtControlOp")
