/*
 * Singleton EnumTable named VkShaderCreateFlagBitsEXT, also tagged with the VK_EXT_shader_object
 * extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_EXT_shader_object"
    ]
)
object VkShaderCreateFlagBitsEXTTable: EnumTable(
    name = "VkShaderCreateFlagBitsEXT",
)
