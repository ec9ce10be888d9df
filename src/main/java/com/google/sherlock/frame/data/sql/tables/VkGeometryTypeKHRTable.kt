/*
 * Declares a singleton enum table for VkGeometryTypeKHR, tagged with the acceleration structure
 * and NV ray tracing extensions.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_KHR_acceleration_structure",
        "VK_NV_ray_tracing",
    ],
)
object VkGeometryTypeKHRTable : EnumTable(name = "VkGeometryTypeKHR")
