/*
 * Declares the EnumTable object named StdVideoAV1ColorPrimaries for AV1 colour primaries.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
  names = ["VK_KHR_video_decode_av1", "VK_KHR_video_encode_av1"]
)
object StdVideoAV1ColorPrimariesTable : EnumTable("StdVideoAV1ColorPrimaries")
