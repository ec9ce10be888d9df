/*
 * Singleton EnumTable named VkResolveImageFlagBitsKHR, also tagged with the VK_KHR_maintenance10
 * extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_KHR_maintenance10"
    ]
)
object VkResolveImageFlagBitsKHRTable: EnumTable(
    name = "VkResolveImageFlagBitsKHR",
)
