/*
 * Singleton EnumTable named VkRenderingAttachmentFlagBitsKHR, marked unsupported under the
 * VK_KHR_maintenance10 extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_KHR_maintenance10"
    ]
)
object VkRenderingAttachmentFlagBitsKHRTable: EnumTable(
    name = "VkRenderingAttachmentFlagBitsKHR",
)
