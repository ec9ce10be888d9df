package com.google.sherlock.frame.data.debuginfo

import com.google.sherlock.frame.vulkan.enums.VkObjectType
import com.google.sherlock.frame.vulkan.types.VkDebugUtilsLabelEXT

/** Debug info related data source. */
interface DebugInfoDataSource {
  /** Returns the debug name for a Vulkan object. */
  fun getDebugName(objectType: VkObjectType, handle: Long, apiEvent: Int): String

  /** Returns the debug label that begins at a Vulkan API event, if any. */
  fun getDebugLabel(beginApiEvent: Int): VkDebugUtilsLabelEXT?
}
