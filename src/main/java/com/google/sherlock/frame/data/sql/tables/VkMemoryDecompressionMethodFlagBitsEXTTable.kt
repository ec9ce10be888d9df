/*
 * Declares a singleton enum table for VkMemoryDecompressionMethodFlagBitsEXT, tagged with two
 * memory decompression extensions, one EXT and one NV, under one table name.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_EXT_memory_decompression",
        "VK_NV_memory_decompression",
    ],
)
object VkMemoryDecompressionMethodFlagBitsEXTTable : EnumTable(name = "VkMemoryDecompressionMethodFlagBitsEXT")
