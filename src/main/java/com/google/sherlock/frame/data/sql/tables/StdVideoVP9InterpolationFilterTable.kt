/*
 * Singleton EnumTable named "StdVideoVP9InterpolationFilter"; callers must opt in to
 * UnsupportedVulkanExtension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(names = ["VK_KHR_video_decode_vp9"])
object StdVideoVP9InterpolationFilterTable : EnumTable("StdVideoVP9InterpolationFilter")
