/*
 * Defines a single shared EnumTable named VkDefaultVertexAttributeValueKHR, tagged with the one
 * extension its annotation lists.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkanExtension(names = ["VK_KHR_maintenance9"])
object VkDefaultVertexAttributeValueKHRTable : EnumTable("VkDefaultVertexAttributeValueKHR")
