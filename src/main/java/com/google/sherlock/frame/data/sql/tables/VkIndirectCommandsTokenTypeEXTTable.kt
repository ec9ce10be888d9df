/*
 * Declares a singleton enum table for VkIndirectCommandsTokenTypeEXT, tagged with the EXT device
 * generated commands extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_EXT_device_generated_commands",
    ],
)
object VkIndirectCommandsTokenTypeEXTTable : EnumTable(name = "VkIndirectCommandsTokenTypeEXT")
