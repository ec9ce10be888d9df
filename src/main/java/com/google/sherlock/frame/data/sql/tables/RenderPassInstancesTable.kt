/*
 * Defines the Exposed table of render pass instances, keyed by instanceId. Each instance links to
 * its pass, command buffer instance, framebuffer and begin and end API events.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object RenderPassInstancesTable : Table("renderPassInstances") {
  val instanceId = integer("instanceId")

  val passIndex = integer("passIndex")
  val renderPass = reference("renderPass", RenderPassesTable.passId).nullable()
  val commandBufferInstance = reference("commandBufferInstance", CommandBufferInstancesTable.instanceId).nullable()
  val framebuffer = reference("framebuffer", FramebuffersTable.framebufferId).nullable()
  /**
   * The render area is stored as four separate integers: offset first, then size.
   */
  val renderX = integer("renderX")
  val renderY = integer("renderY")
  val renderWidth = integer("renderWidth")
  val renderHeight = integer("renderHeight")

  val beginApiEvent = reference("beginApiEvent", ApiEventsTable.apiEventId)
  /**
   * Only the end event is nullable; every instance needs a begin event.
   */
  val endApiEvent = reference("endApiEvent", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(instanceId)
  
}
