package com.google.sherlock.frame.data.sql.tables

/**
 * name keeps the INTEL vendor suffix exactly as the Vulkan type spells it.
 */
@UnsupportedVulkanExtension(
    names = [
        "VK_INTEL_performance_query"
    ]
)
object VkQueryPoolSamplingModeINTELTable: EnumTable(
    name = "VkQueryPoolSamplingModeINTEL",
)
