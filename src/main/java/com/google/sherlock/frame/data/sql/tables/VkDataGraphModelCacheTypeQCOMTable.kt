/*
 * Defines a single shared EnumTable named VkDataGraphModelCacheTypeQCOM, tagged with the one
 * extension its annotation lists.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
@UnsupportedVulkanExtension(names = ["VK_QCOM_data_graph_model"])
object VkDataGraphModelCacheTypeQCOMTable : EnumTable("VkDataGraphModelCacheTypeQCOM")
