/*
 * Exposed table storing a state's dynamic vertex input attribute description (location, binding,
 * format and offset), tied to its API event.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StateDynamicVertexInputAttributeDescriptionsTable : Table("stateDynamicVertexInputAttributeDescriptions") {
    val stateId = reference("stateId", StateIdsTable.stateId)
    val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
    val location = integer("location")
    val binding = integer("binding")
    val format = reference("format", VkFormatTable.value)
    val offset = integer("offset")

    /**
     * Only one attribute row is allowed per state id.
     */
    override val primaryKey = PrimaryKey(stateId)
}
