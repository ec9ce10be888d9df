package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.Table

/**
 * As with the non-NV table, there is no primary key, so several rows may share one push's stateId.
 */
@StabilityInferred(parameters = 1)
internal object StateDescriptorSetPushAccelerationNvInfosTable :
    Table("stateDescriptorSetPushAccelerationNvInfos") {
    // Foreign key to the parent descriptor set push's state ID
    val stateId: Column<Int> = reference("stateId", StateDescriptorSetPushesTable.stateId)

    // Nullable NV acceleration structure reference
    val accelerationStructureNv: Column<Int?> =
        reference("accelerationStructureNv", AccelerationStructuresNvTable.structureId).nullable()
}
