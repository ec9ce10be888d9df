/*
 * Singleton EnumTable named VkQueueGlobalPriority, tagged UnsupportedVulkan14 with both the KHR
 * and EXT global_priority extensions.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkan14(
    extensions = [
        "VK_KHR_global_priority",
        "VK_EXT_global_priority",
    ]
)
object VkQueueGlobalPriorityTable: EnumTable(
    name = "VkQueueGlobalPriority",
)
