/*
 * Defines a single shared EnumTable named VkDescriptorBindingFlagBits, tagged through the Vulkan
 * 1.2 annotation with one extension.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkan12(extensions = ["VK_EXT_descriptor_indexing"])
object VkDescriptorBindingFlagBitsTable : EnumTable("VkDescriptorBindingFlagBits")
