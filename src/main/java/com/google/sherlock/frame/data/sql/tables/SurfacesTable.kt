/*
 * Maps the surfaces table, keyed by surfaceId, linking each surface handle to the API event that
 * created it and, when recorded, the one that destroyed it.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object SurfacesTable : Table("surfaces") {

	val surfaceId = integer("surfaceId")
	val surfaceHandle = long("surfaceHandle")
	val createInfoType = reference("createInfoType", VkStructureTypeTable.value).nullable()
	val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
	val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

	override val primaryKey = PrimaryKey(surfaceId)

}
