/*
 * Singleton EnumTable named "StdVideoDecodeH264FieldOrderCount", tagged with only the H.264 decode
 * extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(names = ["VK_KHR_video_decode_h264"])
object StdVideoDecodeH264FieldOrderCountTable : EnumTable("StdVideoDecodeH264FieldOrderCount")
