/*
 * Singleton EnumTable named "StdVideoAV1Profile"; any use requires opting in to
 * UnsupportedVulkanExtension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(names = ["VK_KHR_video_decode_av1", "VK_KHR_video_encode_av1"])
object StdVideoAV1ProfileTable : EnumTable("StdVideoAV1Profile")
