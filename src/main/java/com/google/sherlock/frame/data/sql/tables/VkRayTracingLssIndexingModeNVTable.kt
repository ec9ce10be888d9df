/*
 * Singleton EnumTable named VkRayTracingLssIndexingModeNV, marked unsupported under
 * VK_NV_ray_tracing_linear_swept_spheres.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_NV_ray_tracing_linear_swept_spheres"
    ]
)
object VkRayTracingLssIndexingModeNVTable: EnumTable(
    name = "VkRayTracingLssIndexingModeNV",
)
