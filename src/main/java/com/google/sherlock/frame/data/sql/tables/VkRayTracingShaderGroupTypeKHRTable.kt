/*
 * Singleton EnumTable named VkRayTracingShaderGroupTypeKHR, marked unsupported under
 * VK_KHR_ray_tracing_pipeline and VK_NV_ray_tracing alike.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_KHR_ray_tracing_pipeline",
        "VK_NV_ray_tracing",
    ]
)
object VkRayTracingShaderGroupTypeKHRTable: EnumTable(
    name = "VkRayTracingShaderGroupTypeKHR",
)
