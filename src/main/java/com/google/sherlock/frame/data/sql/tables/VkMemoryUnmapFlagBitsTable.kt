/*
 * Declares a singleton enum table for VkMemoryUnmapFlagBits, tagged under Vulkan 1.4 with the map
 * memory2 extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkan14(
    extensions = [
        "VK_KHR_map_memory2",
    ],
)
object VkMemoryUnmapFlagBitsTable : EnumTable(name = "VkMemoryUnmapFlagBits")
