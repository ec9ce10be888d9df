/*
 * Declares the clearColors table, where each row holds one clear color as three channel sets:
 * float, int and uint.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** Table containing clear colors. */
object ClearColorsTable : Table("clearColors") {
  val clearColorId = integer("clearColorId")
  /**
   * Float channels are nullable, while the int and uint channels are always required.
   */
  val floatR = float("floatR").nullable()
  val floatG = float("floatG").nullable()
  val floatB = float("floatB").nullable()
  val floatA = float("floatA").nullable()
  val intR = integer("intR")
  val intG = integer("intG")
  val intB = integer("intB")
  val intA = integer("intA")
  /**
   * Unsigned channels use the same signed integer column type.
   */
  val uintR = integer("uintR")
  val uintG = integer("uintG")
  val uintB = integer("uintB")
  val uintA = integer("uintA")

  override val primaryKey = PrimaryKey(clearColorId)
}
