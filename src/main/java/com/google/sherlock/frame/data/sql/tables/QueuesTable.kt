package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Scheme for VkQueue.
 *
 * device - ref to DevicesTable
 * queueHandle - VkQueue
 * flags - VkDeviceQueueCreateFlags
 * queueFamilyIndex - uint32_t
 * queueIndex - uint32_t
 * queuePriority - float
 */
object QueuesTable : Table("queues") {
    val queueId = integer("queueId")
    /**
     * Kept as a 64-bit long so the whole VkQueue handle fits.
     */
    val queueHandle = long("queueHandle")
    val flags = integer("flags")
    val queueFamilyIndex = integer("queueFamilyIndex")
    val queueIndex = integer("queueIndex")
    val queuePriority = float("queuePriority")
    /**
     * Nullable, so a queue row can be stored before or without a matching device row.
     */
    val device = reference("device", DevicesTable.deviceId).nullable()

    override val primaryKey = PrimaryKey(queueId)
}
