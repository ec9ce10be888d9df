package com.google.sherlock.frame.data.sql.tables

import kotlin.DeprecationLevel
import org.jetbrains.exposed.v1.core.Table

/**
 * instanceId is the primary key that DrawInstanceInfosTable and DrawInstanceIndirectInfosTable
 * reference.
 */
object DrawInstancesTable : Table("drawInstances") {
    val instanceId = integer("instanceId")

    val drawApiEvent = reference("drawApiEvent", ApiEventsTable.apiEventId)
    /**
     * Plain integer, not a reference, so no foreign key ties it to any other table.
     */
    val stateInstance = integer("stateInstance")
    val commandBufferInstance =
        reference("commandBufferInstance", CommandBufferInstancesTable.instanceId)

    /**
     * Always null in GFXR captures; do not use.
     * Resolve the active render pass via interval containment on RenderPassInstancesTable instead.
     */
    @Deprecated(
        "Always null in GFXR captures; do not use. " +
        "Resolve the active render pass via interval containment on RenderPassInstancesTable instead.",
        level = DeprecationLevel.ERROR,
    )
    /**
     * DeprecationLevel.ERROR makes Kotlin uses fail to compile, but the column stays part of the
     * table definition.
     */
    val renderPassInstance =
        reference("renderPassInstance", RenderPassInstancesTable.instanceId).nullable()

    /**
     * Always null in GFXR captures; do not use.
     * Resolve the active render subpass via interval containment on RenderSubpassInstancesTable instead.
     */
    @Deprecated(
        "Always null in GFXR captures; do not use. " +
        "Resolve the active render subpass via interval containment on RenderSubpassInstancesTable instead.",
        level = DeprecationLevel.ERROR,
    )
    val renderSubpassInstance =
        reference("renderSubpassInstance", RenderSubpassInstancesTable.instanceId).nullable()

    /** Dynamic Rendering is not currently supported; do not use. */
    @Deprecated(
        "Dynamic rendering is not currently supported; do not use.",
        level = DeprecationLevel.ERROR,
    )
    val dynamicRenderPassInstance =
        reference("dynamicRenderPassInstance", DynamicRenderPassInstancesTable.instanceId).nullable()

    /**
     * Stored as a nullable integer rather than a boolean, so readers must handle null besides the
     * stored values.
     */
    val isIndexed = integer("isIndexed").nullable()

    override val primaryKey = PrimaryKey(instanceId)
}
