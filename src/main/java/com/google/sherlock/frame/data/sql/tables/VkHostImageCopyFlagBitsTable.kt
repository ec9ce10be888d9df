/*
 * Declares a singleton enum table for VkHostImageCopyFlagBits, tagged under Vulkan 1.4 with one
 * extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkan14(
    extensions = [
        "VK_EXT_host_image_copy",
    ],
)
object VkHostImageCopyFlagBitsTable : EnumTable(name = "VkHostImageCopyFlagBits")
