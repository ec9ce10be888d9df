/*
 * Declares a singleton enum table for VkLayerSettingTypeEXT, tagged with the layer settings
 * extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_EXT_layer_settings",
    ],
)
object VkLayerSettingTypeEXTTable : EnumTable(name = "VkLayerSettingTypeEXT")
