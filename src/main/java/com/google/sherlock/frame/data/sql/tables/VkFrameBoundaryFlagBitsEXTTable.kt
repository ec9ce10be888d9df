/*
 * Declares a singleton enum table for VkFrameBoundaryFlagBitsEXT, tagged with the frame boundary
 * extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_EXT_frame_boundary",
    ],
)
object VkFrameBoundaryFlagBitsEXTTable : EnumTable(name = "VkFrameBoundaryFlagBitsEXT")
