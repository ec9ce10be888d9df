/*
 * Declares the VkBlockMatchWindowCompareModeQCOM EnumTable, marked as unsupported under the
 * VK_QCOM_image_processing2 extension.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@UnsupportedVulkanExtension(names = ["VK_QCOM_image_processing2"])
@StabilityInferred(parameters = 1)
object VkBlockMatchWindowCompareModeQCOMTable :
  EnumTable("VkBlockMatchWindowCompareModeQCOM")
