/*
 * Singleton EnumTable named VkSubpassMergeStatusEXT, marked unsupported under
 * VK_EXT_subpass_merge_feedback.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_EXT_subpass_merge_feedback"
    ]
)
object VkSubpassMergeStatusEXTTable: EnumTable(
    name = "VkSubpassMergeStatusEXT",
)
