/*
 * Declares a singleton enum table for VkMemoryOverallocationBehaviorAMD, tagged with the one
 * vendor extension it lists.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_AMD_memory_overallocation_behavior",
    ],
)
object VkMemoryOverallocationBehaviorAMDTable : EnumTable(name = "VkMemoryOverallocationBehaviorAMD")
