package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * The state type.  Aids in determining which detail table to index to when detailed state information
 * is necessary.
 */
object StateTypesTable : Table("stateTypes") {
    /**
     * Referenced by StateInstanceEntriesTable.stateType; typeName carries no uniqueness
     * constraint.
     */
    val typeValue = integer("typeValue")
    val typeName = text("typeName")

    override val primaryKey = PrimaryKey(typeValue)
}
