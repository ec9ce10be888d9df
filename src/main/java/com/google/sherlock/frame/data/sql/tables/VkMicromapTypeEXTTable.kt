/*
 * Declares a singleton enum table for VkMicromapTypeEXT, sharing its opacity micromap extension
 * tag with VkMicromapCreateFlagBitsEXTTable.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_EXT_opacity_micromap",
    ],
)
object VkMicromapTypeEXTTable : EnumTable(name = "VkMicromapTypeEXT")
