/*
 * Singleton EnumTable named VkShadingRatePaletteEntryNV, marked unsupported under the
 * VK_NV_shading_rate_image extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_NV_shading_rate_image"
    ]
)
object VkShadingRatePaletteEntryNVTable: EnumTable(
    name = "VkShadingRatePaletteEntryNV",
)
