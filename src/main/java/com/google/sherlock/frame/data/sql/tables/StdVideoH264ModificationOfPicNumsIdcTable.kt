/*
 * Singleton EnumTable named "StdVideoH264ModificationOfPicNumsIdc"; referencing it without opting
 * in to UnsupportedVulkanExtension fails compilation.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(names = ["VK_KHR_video_decode_h264", "VK_KHR_video_encode_h264"])
object StdVideoH264ModificationOfPicNumsIdcTable :
  EnumTable("StdVideoH264ModificationOfPicNumsIdc")
