/*
 * Defines a single shared EnumTable named VkExternalMemoryHandleTypeFlagBitsNV, tagged with the
 * same single extension name as the feature-bits table.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkanExtension(names = ["VK_NV_external_memory_capabilities"])
object VkExternalMemoryHandleTypeFlagBitsNVTable : EnumTable("VkExternalMemoryHandleTypeFlagBitsNV")
