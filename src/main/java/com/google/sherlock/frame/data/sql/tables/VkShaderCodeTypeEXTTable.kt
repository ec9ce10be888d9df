/*
 * Singleton EnumTable named VkShaderCodeTypeEXT, marked unsupported under the VK_EXT_shader_object
 * extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_EXT_shader_object"
    ]
)
object VkShaderCodeTypeEXTTable: EnumTable(
    name = "VkShaderCodeTypeEXT",
)
