/*
 * Maps the descriptorSetWriteBufferInfos table with Exposed, giving each row a descriptor set
 * write, an optional buffer and a byte window over it.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object DescriptorSetWriteBufferInfosTable : Table("descriptorSetWriteBufferInfos") {
    val descriptorSetWrite = DescriptorSetWriteBufferInfosTable.reference(
        "descriptorSetWrite",
        DescriptorSetWritesTable.writeId,
    )
    val buffer = DescriptorSetWriteBufferInfosTable.reference(
        "buffer",
        BuffersTable.bufferId,
    ).nullable()
    /**
     * Offset and range are 64-bit longs, so they hold values beyond the Int range.
     */
    val offset = DescriptorSetWriteBufferInfosTable.long("offset")
    val range = DescriptorSetWriteBufferInfosTable.long("range")
}
