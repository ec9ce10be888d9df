/*
 * Singleton EnumTable named "StdVideoH264MemMgmtControlOp"; callers must opt in to
 * UnsupportedVulkanExtension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(names = ["VK_KHR_video_decode_h264", "VK_KHR_video_encode_h264"])
object StdVideoH264MemMgmtControlOpTable :
  EnumTable("StdVideoH264MemMgmtControlOp")
