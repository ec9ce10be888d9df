/*
 * Declares a singleton enum table for VkGeometryInstanceFlagBitsKHR, carrying the same two
 * extension names as VkGeometryFlagBitsKHRTable.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_KHR_acceleration_structure",
        "VK_NV_ray_tracing",
    ],
)
object VkGeometryInstanceFlagBitsKHRTable : EnumTable(name = "VkGeometryInstanceFlagBitsKHR")
