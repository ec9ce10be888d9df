/*
 * Defines an Exposed table that stores one integer patch control point count per state, keyed by
 * stateId and linked to an api event row.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StateDynamicPatchControlPointsTable : Table("stateDynamicPatchControlPoints") {
    val stateId = reference("stateId", StateIdsTable.stateId)
    val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
    val patchControlPoints = integer("patchControlPoints")

    override val primaryKey = PrimaryKey(stateId)
}
