/*
 * Singleton EnumTable named VkPipelineStageFlagBits2, tagged UnsupportedVulkan13 for
 * VK_KHR_synchronization2.
 */
package com.google.sherlock.frame.data.sql.tables

@UnsupportedVulkan13(
    extensions = ["VK_KHR_synchronization2"]
)
object VkPipelineStageFlagBits2Table: EnumTable(
    name = "VkPipelineStageFlagBits2",
)
