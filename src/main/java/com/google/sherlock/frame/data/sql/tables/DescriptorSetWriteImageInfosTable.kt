/*
 * Maps the descriptorSetWriteImageInfos table with Exposed, linking each row to a descriptor set
 * write, an optional sampler, an optional image view and an image layout.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object DescriptorSetWriteImageInfosTable : Table("descriptorSetWriteImageInfos") {
    val descriptorSetWrite = DescriptorSetWriteImageInfosTable.reference(
        "descriptorSetWrite",
        DescriptorSetWritesTable.writeId,
    )
    /**
     * Sampler and image view are each nullable on their own, so a row may carry either one, both
     * or neither.
     */
    val sampler = DescriptorSetWriteImageInfosTable.reference(
        "sampler",
        SamplersTable.samplerId,
    ).nullable()
    val imageView = DescriptorSetWriteImageInfosTable.reference(
        "imageView",
        ImageViewsTable.viewId,
    ).nullable()
    /**
     * Not nullable: every row must name a layout that exists in VkImageLayoutTable.
     */
    val imageLayout = DescriptorSetWriteImageInfosTable.reference(
        "imageLayout",
        VkImageLayoutTable.value,
    )
}
