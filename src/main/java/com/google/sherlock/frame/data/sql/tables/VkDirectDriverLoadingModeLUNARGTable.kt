/*
 * Defines a single shared EnumTable named VkDirectDriverLoadingModeLUNARG, tagged with the one
 * extension its annotation lists.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkanExtension(names = ["VK_LUNARG_direct_driver_loading"])
object VkDirectDriverLoadingModeLUNARGTable : EnumTable("VkDirectDriverLoadingModeLUNARG")
