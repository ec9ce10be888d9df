/*
 * Maps the descriptorSetWriteTexelInfos table with Exposed, linking each row to a descriptor set
 * write and, when present, to a buffer view.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object DescriptorSetWriteTexelInfosTable : Table("descriptorSetWriteTexelInfos") {
    val descriptorSetWrite = DescriptorSetWriteTexelInfosTable.reference(
        "descriptorSetWrite",
        DescriptorSetWritesTable.writeId,
    )
    /**
     * Nullable, so a row may name no buffer view.
     */
    val texelBufferView = DescriptorSetWriteTexelInfosTable.reference(
        "texelBufferView",
        BufferViewsTable.viewId,
    ).nullable()
}
