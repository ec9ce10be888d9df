/*
 * Singleton EnumTable named "StdVideoVP9ReferenceName"; callers must opt in to
 * UnsupportedVulkanExtension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(names = ["VK_KHR_video_decode_vp9"])
object StdVideoVP9ReferenceNameTable : EnumTable("StdVideoVP9ReferenceName")
