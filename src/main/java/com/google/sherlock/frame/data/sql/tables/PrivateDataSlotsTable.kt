/*
 * Declares the Exposed table of private data slots, keyed by slotId, with the slot handle and
 * links to its device and API events.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object PrivateDataSlotsTable : Table(name = "privateDataSlots") {
    val slotId = integer("slotId")
    val slotHandle = long("slotHandle")
    val device = reference("device", DevicesTable.deviceId).nullable()
    val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
    /**
     * Nullable, so a slot can be stored before any destroy event is linked.
     */
    val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

    override val primaryKey = PrimaryKey(slotId)
}
