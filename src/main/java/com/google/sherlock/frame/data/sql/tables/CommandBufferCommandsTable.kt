/*
 * Exposed link table pairing a command buffer instance with an API event recorded in it, with no
 * declared primary key.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

internal object CommandBufferCommandsTable : Table("commandBufferCommands") {
  val commandBufferInstance =
    reference("commandBufferInstance", CommandBufferInstancesTable.instanceId)

  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
}
