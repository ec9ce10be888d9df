/*
 * Defines an Exposed table that stores one integer depth attachment index per state, since stateId
 * is the sole primary key, plus an api event reference.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StateDynamicRenderingInputDepthAttachmentIndicesTable : Table("stateDynamicRenderingInputDepthAttachmentIndices") {
    val stateId = reference("stateId", StateIdsTable.stateId)
    val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
    val depthAttachmentIndex = integer("depthAttachmentIndex")

    override val primaryKey = PrimaryKey(stateId)
}
