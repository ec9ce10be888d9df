/*
 * Stateless singleton that answers every debug info query with no information, ignoring all
 * arguments.
 */
package com.google.sherlock.frame.data.debuginfo

import com.google.sherlock.frame.vulkan.enums.VkObjectType
import com.google.sherlock.frame.vulkan.types.VkDebugUtilsLabelEXT

/** DebugInfoDataSource that always return empty debug info. */
object EmptyDebugInfoDataSource : DebugInfoDataSource {
  override fun getDebugName(objectType: VkObjectType, handle: Long, apiEvent: Int): String = ""

  /**
   * Null means no label begins at any event.
   */
  override fun getDebugLabel(beginApiEvent: Int): VkDebugUtilsLabelEXT? = null
}
