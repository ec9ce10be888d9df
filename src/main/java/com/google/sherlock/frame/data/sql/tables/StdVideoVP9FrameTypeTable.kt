/*
 * Singleton EnumTable named "StdVideoVP9FrameType"; any use requires opting in to
 * UnsupportedVulkanExtension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(names = ["VK_KHR_video_decode_vp9"])
object StdVideoVP9FrameTypeTable : EnumTable("StdVideoVP9FrameType")
