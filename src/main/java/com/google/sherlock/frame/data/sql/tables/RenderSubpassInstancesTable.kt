/*
 * Defines the Exposed table of subpass instances, keyed by instanceId. Each row ties a subpass
 * index and contents value to a render pass instance and its begin and optional end API events.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object RenderSubpassInstancesTable : Table("renderSubpassInstances") {
  val instanceId = integer("instanceId")
  val renderPassInstance = reference("renderPassInstance", RenderPassInstancesTable.instanceId)

  val subpassIndex = integer("subpassIndex")
  /**
   * Refers to VkSubpassContentsTable.value rather than storing an unchecked integer.
   */
  val contents = reference("contents", VkSubpassContentsTable.value)

  val beginApiEvent = reference("beginApiEvent", ApiEventsTable.apiEventId)
  val endApiEvent = reference("endApiEvent", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(instanceId)
  
}
