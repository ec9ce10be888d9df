/*
 * Singleton EnumTable named "StdVideoH264NonVclNaluType"; usable only after opting in to
 * UnsupportedVulkanExtension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(names = ["VK_KHR_video_decode_h264", "VK_KHR_video_encode_h264"])
object StdVideoH264NonVclNaluTypeTable : EnumTable("StdVideoH264NonVclNaluType")
