/*
 * Singleton EnumTable named VkVideoSessionParametersCreateFlagBitsKHR, tagged with the extension
 * VK_KHR_video_encode_quantization_map.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(names = ["VK_KHR_video_encode_quantization_map"])
object VkVideoSessionParametersCreateFlagBitsKHRTable : EnumTable("VkVideoSessionParametersCreateFlagBitsKHR")
