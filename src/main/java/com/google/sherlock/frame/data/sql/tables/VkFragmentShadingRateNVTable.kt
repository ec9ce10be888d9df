/*
 * Declares a singleton enum table for VkFragmentShadingRateNV, tagged with its one NV extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_NV_fragment_shading_rate_enums",
    ],
)
object VkFragmentShadingRateNVTable : EnumTable(name = "VkFragmentShadingRateNV")
