/*
 * Singleton EnumTable named "StdVideoAV1TxMode"; usable only after opting in to
 * UnsupportedVulkanExtension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(names = ["VK_KHR_video_decode_av1", "VK_KHR_video_encode_av1"])
object StdVideoAV1TxModeTable : EnumTable("StdVideoAV1TxMode")
