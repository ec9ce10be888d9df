/*
 * Declares a singleton enum table for VkLayeredDriverUnderlyingApiMSFT, tagged with the one vendor
 * extension it lists.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkanExtension(
    names = [
        "VK_MSFT_layered_driver",
    ],
)
object VkLayeredDriverUnderlyingApiMSFTTable : EnumTable(name = "VkLayeredDriverUnderlyingApiMSFT")
