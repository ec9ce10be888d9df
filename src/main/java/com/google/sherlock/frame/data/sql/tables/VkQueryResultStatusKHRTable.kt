/*
 * Singleton EnumTable named VkQueryResultStatusKHR, marked unsupported under the
 * VK_KHR_video_queue extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_KHR_video_queue"
    ]
)
object VkQueryResultStatusKHRTable: EnumTable(
    name = "VkQueryResultStatusKHR",
)
