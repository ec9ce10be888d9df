/*
 * Singleton EnumTable named "StdVideoVP9Profile"; any use requires opting in to
 * UnsupportedVulkanExtension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(names = ["VK_KHR_video_decode_vp9"])
object StdVideoVP9ProfileTable : EnumTable("StdVideoVP9Profile")
