/*
 * Singleton EnumTable named VkRayTracingLssPrimitiveEndCapsModeNV, sharing the linear swept
 * spheres extension tag with the indexing mode table.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_NV_ray_tracing_linear_swept_spheres"
    ]
)
object VkRayTracingLssPrimitiveEndCapsModeNVTable: EnumTable(
    name = "VkRayTracingLssPrimitiveEndCapsModeNV",
)
