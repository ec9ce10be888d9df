/*
 * Declares a singleton enum table for VkIndirectExecutionSetInfoTypeEXT, tagged with the EXT
 * device generated commands extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_EXT_device_generated_commands",
    ],
)
object VkIndirectExecutionSetInfoTypeEXTTable : EnumTable(name = "VkIndirectExecutionSetInfoTypeEXT")
