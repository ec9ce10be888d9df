/*
 * Singleton EnumTable for VkPresentStageFlagBitsEXT, marked unsupported under the
 * VK_EXT_present_timing extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_EXT_present_timing"
    ]
)
object VkPresentStageFlagBitsEXTTable: EnumTable(
    name = "VkPresentStageFlagBitsEXT",
)
