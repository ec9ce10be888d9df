/*
 * Declares meshTaskInstances, keyed by instanceId, which MeshTaskInstanceInfosTable references.
 * Each row requires an API event and a command buffer instance through foreign keys, while its
 * render pass, subpass and dynamic render pass links are nullable.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object MeshTaskInstancesTable : Table("meshTaskInstances") {
    val instanceId = integer("instanceId")
    val meshTaskApiEvent = reference("meshTaskApiEvent", ApiEventsTable.apiEventId)
    /**
     * This is a plain integer rather than a reference, so no foreign key is generated for it.
     */
    val stateInstance = integer("stateInstance")
    val commandBufferInstance =
        reference(
            "commandBufferInstance",
            CommandBufferInstancesTable.instanceId,
        )
    val renderPassInstance =
        reference(
            "renderPassInstance",
            RenderPassInstancesTable.instanceId,
        ).nullable()
    val renderSubpassInstance =
        reference(
            "renderSubpassInstance",
            RenderSubpassInstancesTable.instanceId,
        ).nullable()
    val dynamicRenderPassInstance =
        reference(
            "dynamicRenderPassInstance",
            DynamicRenderPassInstancesTable.instanceId,
        ).nullable()

    /**
     * Making instanceId the primary key lets reference columns in other tables target it.
     */
    override val primaryKey: PrimaryKey = PrimaryKey(instanceId)
}
