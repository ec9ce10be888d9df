/*
 * Declares a singleton enum table named VkFormatFeatureFlagBits2, tagged under Vulkan 1.3 with one
 * extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkan13(
    extensions = ["VK_KHR_format_feature_flags2"],
)
object VkFormatFeatureFlagBits2Table : EnumTable(name = "VkFormatFeatureFlagBits2")
