/*
 * Declares a singleton enum table for VkGraphicsPipelineLibraryFlagBitsEXT, tagged with the
 * graphics pipeline library extension as its one name.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_EXT_graphics_pipeline_library",
    ],
)
object VkGraphicsPipelineLibraryFlagBitsEXTTable : EnumTable(name = "VkGraphicsPipelineLibraryFlagBitsEXT")
