/*
 * Exposed table storing a state's dynamic vertex input binding description, with its binding
 * number, stride and input rate.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StateDynamicVertexInputBindingDescriptionsTable : Table("stateDynamicVertexInputBindingDescriptions") {
    val stateId = reference("stateId", StateIdsTable.stateId)
    val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
    val binding = integer("binding")
    val stride = integer("stride")
    val inputRate = reference("inputRate", VkVertexInputRateTable.value)

    /**
     * Only one binding row is allowed per state id.
     */
    override val primaryKey = PrimaryKey(stateId)
}
