/*
 * Declares a singleton enum table for VkImageCompressionFlagBitsEXT, sharing its extension tag
 * with the fixed-rate compression table.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_EXT_image_compression_control",
    ],
)
object VkImageCompressionFlagBitsEXTTable : EnumTable(name = "VkImageCompressionFlagBitsEXT")
