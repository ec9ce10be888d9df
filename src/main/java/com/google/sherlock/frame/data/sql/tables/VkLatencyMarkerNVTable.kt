/*
 * Declares a singleton enum table for VkLatencyMarkerNV, tagged with the NV low latency extension.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_NV_low_latency2",
    ],
)
object VkLatencyMarkerNVTable : EnumTable(name = "VkLatencyMarkerNV")
