/*
 * Declares a singleton enum table for VkFragmentShadingRateTypeNV, sharing its extension tag with
 * VkFragmentShadingRateNVTable.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_NV_fragment_shading_rate_enums",
    ],
)
object VkFragmentShadingRateTypeNVTable : EnumTable(name = "VkFragmentShadingRateTypeNV")
