/*
 * Singleton EnumTable for VkPresentTimingInfoFlagBitsEXT, sharing the VK_EXT_present_timing tag
 * with the present stage table.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_EXT_present_timing"
    ]
)
object VkPresentTimingInfoFlagBitsEXTTable: EnumTable(
    name = "VkPresentTimingInfoFlagBitsEXT",
)
