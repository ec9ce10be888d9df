/*
 * Singleton EnumTable named VkPresentGravityFlagBitsKHR, marked unsupported under either
 * surface_maintenance1 extension, KHR or EXT.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_KHR_surface_maintenance1",
        "VK_EXT_surface_maintenance1",
    ]
)
object VkPresentGravityFlagBitsKHRTable: EnumTable(
    name = "VkPresentGravityFlagBitsKHR",
)
