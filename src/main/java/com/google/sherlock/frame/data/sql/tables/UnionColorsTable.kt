/*
 * Declares the Exposed table for a color stored under float, int and uint readings, keyed by an
 * integer id.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object UnionColorsTable : Table("unionColors") {
    /**
     * This is a plain integer with no auto-increment, so callers supply it.
     */
    val id = integer("id")

    // when interpreted as floats
    val floatR = float("floatR").nullable()
    val floatG = float("floatG").nullable()
    val floatB = float("floatB").nullable()
    val floatA = float("floatA").nullable()

    // when interpreted as ints
    val intR = integer("intR")
    val intG = integer("intG")
    val intB = integer("intB")
    val intA = integer("intA")

    // when interpreted as uints
    val uintR = integer("uintR")
    /**
     * The uint fields use the same signed integer column type as the int fields.
     */
    val uintG = integer("uintG")
    val uintB = integer("uintB")
    val uintA = integer("uintA")

    /**
     * Only the float columns are nullable, so every row needs all eight integer values.
     */
    override val primaryKey = PrimaryKey(id)
}
