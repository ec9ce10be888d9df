/*
 * Exposed table recording each dynamic render pass instance: its render area, layer count, view
 * mask, optional depth and stencil attachments, and the API events that begin and end it. Its
 * color attachments are rows in DynamicColorAttachmentsTable that reference instanceId here.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object DynamicRenderPassInstancesTable : Table("dynamicRenderPassInstances") {
    val instanceId = integer("instanceId")

    val dynamicPassIndex = integer("dynamicPassIndex")
    val commandBufferInstance =
        reference("commandBufferInstance", CommandBufferInstancesTable.instanceId).nullable()

    val flags = integer("flags").nullable()
    val renderX = integer("renderX")
    val renderY = integer("renderY")
    val renderWidth = integer("renderWidth")
    val renderHeight = integer("renderHeight")
    val layerCount = integer("layerCount")
    val viewMask = integer("viewMask")

    val depthRenderingAttachment =
        reference("depthRenderingAttachment", RenderingAttachmentsTable.attachmentId).nullable()
    val stencilRenderingAttachment =
        reference("stencilRenderingAttachment", RenderingAttachmentsTable.attachmentId).nullable()


    val beginApiEvent = reference("beginApiEvent", ApiEventsTable.apiEventId)
    /**
     * The end event is nullable, unlike beginApiEvent, so a row can exist for a pass that has no
     * recorded end event.
     */
    val endApiEvent = reference("endApiEvent", ApiEventsTable.apiEventId).nullable()

    override val primaryKey = PrimaryKey(instanceId)
}
