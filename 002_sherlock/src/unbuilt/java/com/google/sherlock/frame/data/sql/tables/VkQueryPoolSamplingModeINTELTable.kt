package com.google.sherlock.frame.data.sql.tables

/**
 * enumName keeps the INTEL vendor suffix exactly as the Vulkan type spells it.
 */
@UnsupportedVulkanExtension(
    names = [
        "VK_INTEL_performance_query"
    ]
)
object VkQueryPoolSamplingModeINTELTable: EnumTable(
    enumName = "VkQueryPoolSamplingModeINTEL",
)
