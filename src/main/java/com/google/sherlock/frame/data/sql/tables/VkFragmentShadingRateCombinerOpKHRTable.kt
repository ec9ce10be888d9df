/*
 * Declares a singleton enum table for VkFragmentShadingRateCombinerOpKHR, tagged with the fragment
 * shading rate extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_KHR_fragment_shading_rate",
    ],
)
object VkFragmentShadingRateCombinerOpKHRTable : EnumTable(name = "VkFragmentShadingRateCombinerOpKHR")
