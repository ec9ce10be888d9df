/*
 * Declares a singleton enum table for VkIndirectStateFlagBitsNV, tagged with the NV device
 * generated commands extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_NV_device_generated_commands",
    ],
)
object VkIndirectStateFlagBitsNVTable : EnumTable(name = "VkIndirectStateFlagBitsNV")
