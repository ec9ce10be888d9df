package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.Table

/**
 * No primary key is declared, so several image infos may share one push's stateId.
 */
@StabilityInferred(parameters = 1)
internal object StateDescriptorSetPushImageInfosTable : Table("stateDescriptorSetPushImageInfos") {
    // Foreign key to the parent descriptor set push's state ID
    val stateId: Column<Int> = reference("stateId", StateDescriptorSetPushesTable.stateId)

    // Nullable sampler and imageView references, and the non-nullable imageLayout
    val sampler: Column<Int?> = reference("sampler", SamplersTable.samplerId).nullable()
    /**
     * sampler and imageView may each be null on their own.
     */
    val imageView: Column<Int?> = reference("imageView", ImageViewsTable.viewId).nullable()
    /**
     * The imageLayout value must exist in VkImageLayoutTable.
     */
    val imageLayout: Column<Int> = reference("imageLayout", VkImageLayoutTable.value)
}
