/*
 * Declares a singleton enum table for VkLineRasterizationMode, tagged under Vulkan 1.4 with both
 * KHR and EXT line rasterization extensions.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkan14(
    extensions = [
        "VK_KHR_line_rasterization",
        "VK_EXT_line_rasterization",
    ],
)
object VkLineRasterizationModeTable : EnumTable(name = "VkLineRasterizationMode")
