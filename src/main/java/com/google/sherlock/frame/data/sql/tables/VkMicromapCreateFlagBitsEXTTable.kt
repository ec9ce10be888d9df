/*
 * Declares a singleton enum table for VkMicromapCreateFlagBitsEXT, tagged with the opacity
 * micromap extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_EXT_opacity_micromap",
    ],
)
object VkMicromapCreateFlagBitsEXTTable : EnumTable(name = "VkMicromapCreateFlagBitsEXT")
