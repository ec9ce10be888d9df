/*
 * Defines a single shared EnumTable named VkExternalMemoryFeatureFlagBitsNV, tagged with the one
 * extension its annotation lists.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkanExtension(names = ["VK_NV_external_memory_capabilities"])
object VkExternalMemoryFeatureFlagBitsNVTable : EnumTable("VkExternalMemoryFeatureFlagBitsNV")
