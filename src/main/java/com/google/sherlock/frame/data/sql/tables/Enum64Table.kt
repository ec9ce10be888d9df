/*
 * Open base for Exposed tables that map a long key value to its valueName and aliasName text.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

open class Enum64Table(name: String) : Table(name) {
    val value = long("value")
    val valueName = text("valueName")
    val aliasName = text("aliasName")

    override val primaryKey = PrimaryKey(value)
}
