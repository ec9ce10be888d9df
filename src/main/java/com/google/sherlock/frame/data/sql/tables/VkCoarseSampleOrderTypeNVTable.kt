/*
 * Declares the VkCoarseSampleOrderTypeNV EnumTable, marked as unsupported under the
 * VK_NV_shading_rate_image extension.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@UnsupportedVulkanExtension(names = ["VK_NV_shading_rate_image"])
@StabilityInferred(parameters = 1)
object VkCoarseSampleOrderTypeNVTable : EnumTable("VkCoarseSampleOrderTypeNV")
