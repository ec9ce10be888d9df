package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.Table

/**
 * No primary key is declared, so several rows may share one push's stateId; no column records
 * their order.
 */
@StabilityInferred(parameters = 1)
internal object StateDescriptorSetPushAccelerationInfosTable :
    Table("stateDescriptorSetPushAccelerationInfos") {
    // Foreign key to the parent descriptor set push's state ID
    val stateId: Column<Int> = reference("stateId", StateDescriptorSetPushesTable.stateId)

    // Nullable acceleration structure reference
    val accelerationStructure: Column<Int?> =
        reference("accelerationStructure", AccelerationStructuresTable.structureId).nullable()
}
