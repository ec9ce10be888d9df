/*
 * Lists index element types with their integer codes; value holds the code and the entry name the
 * readable form.
 */
package com.google.sherlock.frame.vulkan.enums

/**
 * Index buffer element types.
 * Entries carry the Vulkan names and values; enum table rows map to entries by name.
 */
enum class VkIndexType(val value: Int) {
  VK_INDEX_TYPE_UINT16(0),
  VK_INDEX_TYPE_UINT32(1),
  VK_INDEX_TYPE_NONE_KHR(1000165000),
  VK_INDEX_TYPE_UINT8_EXT(1000265000)
}
