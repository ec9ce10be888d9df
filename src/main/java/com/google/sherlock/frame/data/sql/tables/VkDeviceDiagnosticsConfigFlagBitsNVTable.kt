/*
 * Defines a single shared EnumTable named VkDeviceDiagnosticsConfigFlagBitsNV, tagged with the one
 * extension its annotation lists.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkanExtension(names = ["VK_NV_device_diagnostics_config"])
object VkDeviceDiagnosticsConfigFlagBitsNVTable : EnumTable("VkDeviceDiagnosticsConfigFlagBitsNV")
