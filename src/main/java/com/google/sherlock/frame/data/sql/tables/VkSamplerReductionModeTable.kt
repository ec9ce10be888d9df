/*
 * Singleton EnumTable named VkSamplerReductionMode, tagged UnsupportedVulkan12 for
 * VK_EXT_sampler_filter_minmax.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkan12(
    extensions = ["VK_EXT_sampler_filter_minmax"]
)
object VkSamplerReductionModeTable: EnumTable(
    name = "VkSamplerReductionMode",
)
