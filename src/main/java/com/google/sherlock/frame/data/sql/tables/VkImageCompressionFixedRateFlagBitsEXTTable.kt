/*
 * Declares a singleton enum table for VkImageCompressionFixedRateFlagBitsEXT, tagged with the
 * image compression control extension as its one name.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_EXT_image_compression_control",
    ],
)
object VkImageCompressionFixedRateFlagBitsEXTTable : EnumTable(name = "VkImageCompressionFixedRateFlagBitsEXT")
