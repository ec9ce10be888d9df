/*
 * Singleton EnumTable named "StdVideoAV1TransferCharacteristics"; referencing it without opting in
 * to UnsupportedVulkanExtension fails compilation.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(names = ["VK_KHR_video_decode_av1", "VK_KHR_video_encode_av1"])
object StdVideoAV1TransferCharacteristicsTable : EnumTable("StdVideoAV1TransferCharacteristics")
