/*
 * Declares a singleton enum table for VkFullScreenExclusiveEXT, tagged with one full-screen
 * extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_EXT_full_screen_exclusive",
    ],
)
object VkFullScreenExclusiveEXTTable : EnumTable(name = "VkFullScreenExclusiveEXT")
