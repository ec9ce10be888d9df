/*
 * Singleton EnumTable named "StdVideoVP9ColorSpace", tagged with only the VP9 decode extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(names = ["VK_KHR_video_decode_vp9"])
object StdVideoVP9ColorSpaceTable : EnumTable("StdVideoVP9ColorSpace")
