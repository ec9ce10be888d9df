/*
 * Singleton EnumTable named VkScopeKHR, marked unsupported under both the KHR and NV
 * cooperative_matrix extensions.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_KHR_cooperative_matrix",
        "VK_NV_cooperative_matrix",
    ]
)
object VkScopeKHRTable: EnumTable(
    name = "VkScopeKHR",
)
