/*
 * Declares an Exposed table recording, per state and API event, whether color writes are enabled
 * for one attachment index, the flag being a VkBool32Table foreign key.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.Table

@StabilityInferred(parameters = 1)
internal object StateDynamicColorWriteEnableTable : Table("stateDynamicColorWriteEnable") {
    val stateId: Column<Int> = reference("stateId", StateIdsTable.stateId)
    val apiEvent: Column<Int> = reference("apiEvent", ApiEventsTable.apiEventId)
    val attachmentIndex: Column<Int> = integer("attachmentIndex")
    val colorWriteEnable: Column<Int> = reference("colorWriteEnable", VkBool32Table.value)

    /**
     * With stateId as the sole key, each state holds the flag for just one attachment.
     */
    override val primaryKey = PrimaryKey(stateId)
}
