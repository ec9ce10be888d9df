/*
 * Defines an Exposed table that gives each state one primitive restart flag, stored as a reference
 * to a VkBool32Table value rather than a raw integer.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StateDynamicPrimitiveRestartEnableTable : Table("stateDynamicPrimitiveRestartEnable") {
    val stateId = reference("stateId", StateIdsTable.stateId)
    val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
    val primitiveRestartEnable = reference("primitiveRestartEnable", VkBool32Table.value)

    override val primaryKey = PrimaryKey(stateId)
}
