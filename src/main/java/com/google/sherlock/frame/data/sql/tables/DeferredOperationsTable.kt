/*
 * Exposed schema for deferred operations: each row records a handle, an optional owning device,
 * and the API events that created and destroyed it.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Tracks `VkDeferredOperationKHR` lifecycles.
 */
object DeferredOperationsTable : Table("deferredOperations") {
    val operationId = integer("operationId")
    val operationHandle = long("operationHandle")  // VkDeferredOperationKHR
    val device = reference("device", DevicesTable.deviceId).nullable()
    val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
    /**
     * Nullable, so a row can hold only its create event while the operation is still alive.
     */
    val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

    override val primaryKey = PrimaryKey(operationId)
}
