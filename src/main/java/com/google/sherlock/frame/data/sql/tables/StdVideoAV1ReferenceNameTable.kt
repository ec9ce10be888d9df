/*
 * Singleton EnumTable named "StdVideoAV1ReferenceName"; callers must opt in to
 * UnsupportedVulkanExtension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(names = ["VK_KHR_video_decode_av1", "VK_KHR_video_encode_av1"])
object StdVideoAV1ReferenceNameTable : EnumTable("StdVideoAV1ReferenceName")
