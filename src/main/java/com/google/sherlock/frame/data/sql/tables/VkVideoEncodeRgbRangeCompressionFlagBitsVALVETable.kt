/*
 * Singleton EnumTable named VkVideoEncodeRgbRangeCompressionFlagBitsVALVE, tagged with the
 * extension VK_VALVE_video_encode_rgb_conversion.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(names = ["VK_VALVE_video_encode_rgb_conversion"])
object VkVideoEncodeRgbRangeCompressionFlagBitsVALVETable : EnumTable("VkVideoEncodeRgbRangeCompressionFlagBitsVALVE")
