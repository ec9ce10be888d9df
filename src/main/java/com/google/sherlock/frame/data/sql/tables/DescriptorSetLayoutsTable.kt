/*
 * Exposed schema for descriptor set layouts: each row holds a handle, an optional device, flags,
 * and create and destroy API events.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Container schemas for `VkDescriptorSet` objects.
 */
object DescriptorSetLayoutsTable : Table("descriptorSetLayouts") {
    /**
     * Key referenced by DescriptorSetLayoutBindingsTable to attach binding rows to their layout.
     */
    val layoutId = integer("layoutId")
    val layoutHandle = long("layoutHandle")  // VkDescriptorSetLayout
    val device = reference("device", DevicesTable.deviceId).nullable()
    val flags = integer("flags")
    val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
    val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

    override val primaryKey = PrimaryKey(layoutId)
}
