/*
 * Singleton EnumTable named VkShaderFloatControlsIndependence, tagged UnsupportedVulkan12 for
 * VK_KHR_shader_float_controls.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkan12(
    extensions = ["VK_KHR_shader_float_controls"]
)
object VkShaderFloatControlsIndependenceTable: EnumTable(
    name = "VkShaderFloatControlsIndependence",
)
