/*
 * Declares a singleton enum table for VkIndirectCommandsLayoutUsageFlagBitsNV, tagged with the NV
 * device generated commands extension, unlike its EXT counterpart.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_NV_device_generated_commands",
    ],
)
object VkIndirectCommandsLayoutUsageFlagBitsNVTable : EnumTable(name = "VkIndirectCommandsLayoutUsageFlagBitsNV")
