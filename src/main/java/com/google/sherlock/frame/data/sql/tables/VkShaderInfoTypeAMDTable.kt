/*
 * Singleton EnumTable named VkShaderInfoTypeAMD, marked unsupported under the VK_AMD_shader_info
 * extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_AMD_shader_info"
    ]
)
object VkShaderInfoTypeAMDTable: EnumTable(
    name = "VkShaderInfoTypeAMD",
)
