/*
 * Declares an Exposed table for descriptor pushes, one row per state, recording the API event, set
 * index, binding, array element and descriptor type; the buffer, image, texel and acceleration
 * info tables attach their rows through its stateId.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.Table

@StabilityInferred(parameters = 1)
internal object StateDescriptorSetPushesTable : Table("stateDescriptorSetPushes") {
    val stateId: Column<Int> = reference("stateId", StateIdsTable.stateId)
    val apiEvent: Column<Int> = reference("apiEvent", ApiEventsTable.apiEventId)
    val descriptorSetIndex: Column<Int> = integer("descriptorSetIndex")
    val binding: Column<Int> = integer("binding")
    val arrayElement: Column<Int> = integer("arrayElement")
    val descriptorType: Column<Int> = reference("descriptorType", VkDescriptorTypeTable.value)

    override val primaryKey = PrimaryKey(stateId)
}
