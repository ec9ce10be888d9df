/*
 * Lists pipeline bind points: graphics with code 0, compute with code 1, then ray tracing.
 */
package com.google.sherlock.frame.vulkan.enums

/**
 * Pipeline bind points.
 * Entries carry the Vulkan names and values; enum table rows map to entries by name.
 */
enum class VkPipelineBindPoint(val value: Int) {
  VK_PIPELINE_BIND_POINT_GRAPHICS(0),
  VK_PIPELINE_BIND_POINT_COMPUTE(1),
  VK_PIPELINE_BIND_POINT_RAY_TRACING_KHR(1000165000)
}
