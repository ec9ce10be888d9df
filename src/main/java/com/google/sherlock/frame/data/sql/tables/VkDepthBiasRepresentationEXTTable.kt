/*
 * Defines a single shared EnumTable named VkDepthBiasRepresentationEXT, tagged with one extension
 * name.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkanExtension(names = ["VK_EXT_depth_bias_control"])
object VkDepthBiasRepresentationEXTTable : EnumTable("VkDepthBiasRepresentationEXT")
