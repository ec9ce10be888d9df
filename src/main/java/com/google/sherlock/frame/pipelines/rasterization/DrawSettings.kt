package com.google.sherlock.frame.pipelines.rasterization

import com.google.sherlock.frame.vulkan.enums.VkFrontFace
import com.google.sherlock.frame.vulkan.enums.VkPolygonMode
import com.google.sherlock.frame.vulkan.flags.Flags
import com.google.sherlock.frame.vulkan.flags.VkCullModeFlagBits

/**
 * How primitives are drawn: polygon mode, culled faces, front face and line width.
 */
data class DrawSettings(
  val polygon: VkPolygonMode,
  val cull: Flags<VkCullModeFlagBits>,
  val frontFace: VkFrontFace,
  val lineWidth: Float,
)
