package com.google.sherlock.frame.data.sql.tables

/**
 * name keeps the AMD vendor suffix exactly as the Vulkan type spells it.
 */
@UnsupportedVulkanExtension(
    names = [
        "VK_AMD_rasterization_order"
    ]
)
object VkRasterizationOrderAMDTable: EnumTable(
    name = "VkRasterizationOrderAMD",
)
