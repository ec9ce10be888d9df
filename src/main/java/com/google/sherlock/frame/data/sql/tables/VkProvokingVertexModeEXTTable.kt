/*
 * Singleton EnumTable named VkProvokingVertexModeEXT, marked unsupported under the
 * VK_EXT_provoking_vertex extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_EXT_provoking_vertex"
    ]
)
object VkProvokingVertexModeEXTTable: EnumTable(
    name = "VkProvokingVertexModeEXT",
)
