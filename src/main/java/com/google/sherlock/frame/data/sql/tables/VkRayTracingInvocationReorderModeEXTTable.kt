/*
 * Singleton EnumTable whose name keeps the EXT suffix, VkRayTracingInvocationReorderModeEXT,
 * although both EXT and NV invocation reorder extensions are listed.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_EXT_ray_tracing_invocation_reorder",
        "VK_NV_ray_tracing_invocation_reorder",
    ]
)
object VkRayTracingInvocationReorderModeEXTTable: EnumTable(
    name = "VkRayTracingInvocationReorderModeEXT",
)
