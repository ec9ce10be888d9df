/*
 * Maps the descriptorSetWriteAccelerationNvInfos table with Exposed, tying each row to a
 * descriptor set write and optionally to a row of AccelerationStructuresNvTable.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object DescriptorSetWriteAccelerationNvInfosTable : Table("descriptorSetWriteAccelerationNvInfos") {
    val descriptorSetWrite = DescriptorSetWriteAccelerationNvInfosTable.reference(
        "descriptorSetWrite",
        DescriptorSetWritesTable.writeId,
    )
    /**
     * Nullable. The table declares no primary key, so several rows may name the same write.
     */
    val accelerationStructureNv =
        DescriptorSetWriteAccelerationNvInfosTable.reference(
            "accelerationStructureNv",
            AccelerationStructuresNvTable.structureId,
        ).nullable()
}
