package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.Table

/**
 * Unlike the image and texel info tables, the resource reference here is required.
 */
@StabilityInferred(parameters = 1)
internal object StateDescriptorSetPushBufferInfosTable :
    Table("stateDescriptorSetPushBufferInfos") {
    // Foreign key to the parent descriptor set push's state ID
    val stateId: Column<Int> = reference("stateId", StateDescriptorSetPushesTable.stateId)

    // Non-nullable buffer reference, offset, and range
    val buffer: Column<Int> = reference("buffer", BuffersTable.bufferId)
    /**
     * Long gives 64 bits for offset and range.
     */
    val offset: Column<Long> = long("offset")
    val range: Column<Long> = long("range")
}
