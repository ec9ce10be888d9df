/*
 * Declares the VkConditionalRenderingFlagBitsEXT EnumTable, marked as unsupported under the
 * VK_EXT_conditional_rendering extension.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@UnsupportedVulkanExtension(names = ["VK_EXT_conditional_rendering"])
@StabilityInferred(parameters = 1)
object VkConditionalRenderingFlagBitsEXTTable :
  EnumTable("VkConditionalRenderingFlagBitsEXT")
