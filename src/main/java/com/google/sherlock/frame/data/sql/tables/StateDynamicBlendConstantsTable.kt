/*
 * Declares an Exposed table storing the dynamic blend constants set at an API event, one row per
 * state ID, as four double components.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.Table

@StabilityInferred(parameters = 1)
internal object StateDynamicBlendConstantsTable : Table("stateDynamicBlendConstants") {
    val stateId: Column<Int> = reference("stateId", StateIdsTable.stateId)
    val apiEvent: Column<Int> = reference("apiEvent", ApiEventsTable.apiEventId)
    val blendConstantsR: Column<Double> = double("blendConstantsR")
    val blendConstantsG: Column<Double> = double("blendConstantsG")
    val blendConstantsB: Column<Double> = double("blendConstantsB")
    val blendConstantsA: Column<Double> = double("blendConstantsA")

    /**
     * The primary key on stateId allows only one set of constants per state.
     */
    override val primaryKey = PrimaryKey(stateId)
}
