package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Table storing all ray tracing pipeline instances.
 *
 * instanceId: primary key.
 * raytracingApiEvent: where api call was invoked.
 * stateInstance: the state instance that this ray tracing instance was invoked with.
 * commandBufferInstance: the command buffer instance that this ray tracing instance was invoked with.
 */
object RaytracingInstancesTable : Table("raytracingInstances") {
    val instanceId = integer("instanceId")
    val raytracingApiEvent = reference("raytracingApiEvent", ApiEventsTable.apiEventId)
    /**
     * Plain integer with no foreign key, so the database does not check that the state instance
     * exists.
     */
    val stateInstance = integer("stateInstance")
    /**
     * Required reference, so each row must name an existing command buffer instance.
     */
    val commandBufferInstance = reference("commandBufferInstance", CommandBufferInstancesTable.instanceId)

    override val primaryKey = PrimaryKey(instanceId)
}
