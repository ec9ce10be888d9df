/*
 * Singleton EnumTable named VkViewportCoordinateSwizzleNV, tagged with extension
 * VK_NV_viewport_swizzle.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(names = ["VK_NV_viewport_swizzle"])
object VkViewportCoordinateSwizzleNVTable : EnumTable("VkViewportCoordinateSwizzleNV")
