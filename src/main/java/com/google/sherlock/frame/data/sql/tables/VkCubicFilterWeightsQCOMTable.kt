/*
 * Defines a single shared EnumTable named VkCubicFilterWeightsQCOM, tagged with one extension
 * name.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkanExtension(names = ["VK_QCOM_filter_cubic_weights"])
object VkCubicFilterWeightsQCOMTable : EnumTable("VkCubicFilterWeightsQCOM")
