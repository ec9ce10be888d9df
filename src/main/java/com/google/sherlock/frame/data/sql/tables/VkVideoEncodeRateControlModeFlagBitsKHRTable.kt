/*
 * Singleton EnumTable named VkVideoEncodeRateControlModeFlagBitsKHR, tagged with extension
 * VK_KHR_video_encode_queue.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(names = ["VK_KHR_video_encode_queue"])
object VkVideoEncodeRateControlModeFlagBitsKHRTable : EnumTable("VkVideoEncodeRateControlModeFlagBitsKHR")
