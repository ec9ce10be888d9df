/*
 * Declares the Exposed table of dispatch instances keyed by instanceId, which the three dispatch
 * info tables reference by foreign key.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** SQL table for the dispatchInstances trace. */
object DispatchInstancesTable : Table("dispatchInstances") {
  val instanceId = integer("instanceId")
  val dispatchApiEvent = reference("dispatchApiEvent", ApiEventsTable.apiEventId)
  /**
   * A plain integer column with no foreign key constraint.
   */
  val stateInstance = integer("stateInstance")
  val commandBufferInstance =
    reference("commandBufferInstance", CommandBufferInstancesTable.instanceId)

  override val primaryKey = PrimaryKey(instanceId)
}
