/*
 * Singleton EnumTable named VkRenderingFlagBits, tagged UnsupportedVulkan13 for
 * VK_KHR_dynamic_rendering.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkan13(
    extensions = ["VK_KHR_dynamic_rendering"]
)
object VkRenderingFlagBitsTable: EnumTable(
    name = "VkRenderingFlagBits",
)
