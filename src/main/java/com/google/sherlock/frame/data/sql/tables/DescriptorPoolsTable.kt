/*
 * Exposed schema for descriptor pools: each row holds a pool handle, an optional device, its
 * creation flags and set limit, and create and destroy API events.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Memory allocators for `VkDescriptorSet` objects.
 */
object DescriptorPoolsTable : Table("descriptorPools") {
    val poolId = integer("poolId")
    val poolHandle = long("poolHandle")  // VkDescriptorPool
    val device = reference("device", DevicesTable.deviceId).nullable()
    val flags = integer("flags")
    /**
     * This is the upper limit on descriptor sets the pool may allocate, as passed at creation.
     */
    val maxSets = integer("maxSets")
    val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
    val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

    override val primaryKey = PrimaryKey(poolId)
}
