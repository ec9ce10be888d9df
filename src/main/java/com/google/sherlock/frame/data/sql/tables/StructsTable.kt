/*
 * Maps the structs table, keyed by structId, which StructMembersTable rows reference for their
 * members.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StructsTable : Table("structs") {

	val structId = integer("structId")
	val structType = text("structType")

	override val primaryKey = PrimaryKey(structId)

}
