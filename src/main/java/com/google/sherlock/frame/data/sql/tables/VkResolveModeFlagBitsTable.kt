/*
 * Singleton EnumTable named VkResolveModeFlagBits, tagged UnsupportedVulkan12 for
 * VK_KHR_depth_stencil_resolve.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkan12(
    extensions = ["VK_KHR_depth_stencil_resolve"]
)
object VkResolveModeFlagBitsTable: EnumTable(
    name = "VkResolveModeFlagBits",
)
