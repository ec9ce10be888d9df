/*
 * Maps the structMembers table, with one row per member tied by foreign key to
 * StructsTable.structId; no primary key is declared.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StructMembersTable : Table("structMembers") {

	val struct = reference("struct", StructsTable.structId)
	val memberIndex = integer("memberIndex")
	val memberName = text("memberName")
	val memberType = text("memberType")
	val memberValue = text("memberValue").nullable()

}
