/*
 * Singleton EnumTable named VkSemaphoreWaitFlagBits, sharing the VK_KHR_timeline_semaphore tag
 * with the semaphore type table.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkan12(
    extensions = ["VK_KHR_timeline_semaphore"]
)
object VkSemaphoreWaitFlagBitsTable: EnumTable(
    name = "VkSemaphoreWaitFlagBits",
)
