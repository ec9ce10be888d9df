package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.Table

/**
 * No primary key is declared, so several texel infos may share one push's stateId; the view may be
 * null.
 */
@StabilityInferred(parameters = 1)
internal object StateDescriptorSetPushTexelInfosTable : Table("stateDescriptorSetPushTexelInfos") {
    // Foreign key to the parent descriptor set push's state ID
    val stateId: Column<Int> = reference("stateId", StateDescriptorSetPushesTable.stateId)

    // Nullable texel buffer view reference
    val texelBufferView: Column<Int?> = reference("texelBufferView", BufferViewsTable.viewId).nullable()
}
