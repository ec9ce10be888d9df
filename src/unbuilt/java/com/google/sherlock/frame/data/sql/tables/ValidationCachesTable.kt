/*
 * Maps the validationCaches table, keyed by cacheId, storing each cache handle, its optional
 * device, the initial data size, and the creating and optional destroying API events.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object ValidationCachesTable : Table("validationCaches") {

	val cacheId = integer("cacheId")
	val cacheHandle = long("cacheHandle")
	val device = reference("device", DevicesTable.deviceId).nullable()
	val initialDataSize = integer("initialDataSize")
	val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
	val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

	override val primaryKey = PrimaryKey(cacheId)

}
