/*
 * Declares a singleton enum table for VkIndirectCommandsLayoutUsageFlagBitsEXT, tagged with the
 * EXT device generated commands extension, unlike its NV counterpart.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_EXT_device_generated_commands",
    ],
)
object VkIndirectCommandsLayoutUsageFlagBitsEXTTable : EnumTable(name = "VkIndirectCommandsLayoutUsageFlagBitsEXT")
