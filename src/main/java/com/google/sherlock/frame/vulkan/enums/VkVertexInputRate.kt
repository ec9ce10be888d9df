/*
 * Lists the two vertex input rates: per vertex with code 0 and per instance with code 1.
 */
package com.google.sherlock.frame.vulkan.enums

/**
 * Vertex attribute addressing rates.
 * Entries carry the Vulkan names and values; enum table rows map to entries by name.
 */
enum class VkVertexInputRate(val value: Int) {
  VK_VERTEX_INPUT_RATE_VERTEX(0),
  VK_VERTEX_INPUT_RATE_INSTANCE(1)
}
