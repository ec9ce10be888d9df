/*
 * Maps the descriptorSetWriteAccelerationInfos table with Exposed, tying each row to one
 * descriptor set write through its writeId and, when present, to an acceleration structure.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object DescriptorSetWriteAccelerationInfosTable : Table("descriptorSetWriteAccelerationInfos") {
    val descriptorSetWrite = DescriptorSetWriteAccelerationInfosTable.reference(
        "descriptorSetWrite",
        DescriptorSetWritesTable.writeId,
    )
    /**
     * Nullable, so a row can be kept for a write even when it points at no acceleration structure.
     */
    val accelerationStructure = DescriptorSetWriteAccelerationInfosTable.reference(
        "accelerationStructure",
        AccelerationStructuresTable.structureId,
    ).nullable()
}
