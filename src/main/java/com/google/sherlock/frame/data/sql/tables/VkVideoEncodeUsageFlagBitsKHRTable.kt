/*
 * Singleton EnumTable named VkVideoEncodeUsageFlagBitsKHR, tagged with extension
 * VK_KHR_video_encode_queue.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(names = ["VK_KHR_video_encode_queue"])
object VkVideoEncodeUsageFlagBitsKHRTable : EnumTable("VkVideoEncodeUsageFlagBitsKHR")
