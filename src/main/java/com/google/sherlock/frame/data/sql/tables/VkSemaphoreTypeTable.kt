/*
 * Singleton EnumTable named VkSemaphoreType, tagged UnsupportedVulkan12 for
 * VK_KHR_timeline_semaphore.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkan12(
    extensions = ["VK_KHR_timeline_semaphore"]
)
object VkSemaphoreTypeTable: EnumTable(
    name = "VkSemaphoreType",
)
