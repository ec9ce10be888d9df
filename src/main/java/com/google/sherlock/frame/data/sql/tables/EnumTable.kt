/*
 * Open base table mapping integer enum values to a name and an alias, keyed by value.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

open class EnumTable(name: String) : Table(name) {
    val value = integer("value")
    val valueName = text("valueName")
    val aliasName = text("aliasName")

    override val primaryKey = PrimaryKey(value)
}
