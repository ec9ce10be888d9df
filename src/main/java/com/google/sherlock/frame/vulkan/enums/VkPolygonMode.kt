/*
 * Lists polygon modes with their integer codes; DrawSettings keeps one of these as its polygon
 * setting.
 */
package com.google.sherlock.frame.vulkan.enums

/**
 * Polygon rasterization modes.
 * Entries carry the Vulkan names and values; enum table rows map to entries by name.
 */
enum class VkPolygonMode(val value: Int) {
  VK_POLYGON_MODE_FILL(0),
  VK_POLYGON_MODE_LINE(1),
  VK_POLYGON_MODE_POINT(2),
  VK_POLYGON_MODE_FILL_RECTANGLE_NV(1000153000)
}
