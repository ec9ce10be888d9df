/*
 * Declares a singleton enum table for VkIndirectCommandsInputModeFlagBitsEXT, tagged with the EXT
 * device generated commands extension as its one name.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_EXT_device_generated_commands",
    ],
)
object VkIndirectCommandsInputModeFlagBitsEXTTable : EnumTable(name = "VkIndirectCommandsInputModeFlagBitsEXT")
