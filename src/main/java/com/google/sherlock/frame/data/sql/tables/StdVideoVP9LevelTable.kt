/*
 * Singleton EnumTable named "StdVideoVP9Level"; usable only after opting in to
 * UnsupportedVulkanExtension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(names = ["VK_KHR_video_decode_vp9"])
object StdVideoVP9LevelTable : EnumTable("StdVideoVP9Level")
