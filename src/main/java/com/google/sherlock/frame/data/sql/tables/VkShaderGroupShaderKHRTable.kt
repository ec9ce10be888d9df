/*
 * Singleton EnumTable named VkShaderGroupShaderKHR, marked unsupported under the
 * VK_KHR_ray_tracing_pipeline extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_KHR_ray_tracing_pipeline"
    ]
)
object VkShaderGroupShaderKHRTable: EnumTable(
    name = "VkShaderGroupShaderKHR",
)
