/*
 * Defines a single shared EnumTable named VkDisplaySurfaceStereoTypeNV, tagged with one extension
 * name.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkanExtension(names = ["VK_NV_display_stereo"])
object VkDisplaySurfaceStereoTypeNVTable : EnumTable("VkDisplaySurfaceStereoTypeNV")
