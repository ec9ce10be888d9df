/*
 * Lists image view types with codes 0 to 6; the array forms follow the plain 1D, 2D, 3D and cube
 * types.
 */
package com.google.sherlock.frame.vulkan.enums

/**
 * Image view types, declared in value order.
 * Entries carry the Vulkan names and values; enum table rows map to entries by name.
 */
enum class VkImageViewType(val value: Int) {
  VK_IMAGE_VIEW_TYPE_1D(0),
  VK_IMAGE_VIEW_TYPE_2D(1),
  VK_IMAGE_VIEW_TYPE_3D(2),
  VK_IMAGE_VIEW_TYPE_CUBE(3),
  VK_IMAGE_VIEW_TYPE_1D_ARRAY(4),
  VK_IMAGE_VIEW_TYPE_2D_ARRAY(5),
  VK_IMAGE_VIEW_TYPE_CUBE_ARRAY(6)
}
