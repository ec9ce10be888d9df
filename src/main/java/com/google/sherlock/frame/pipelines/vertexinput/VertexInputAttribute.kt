/*
 * Flattens one vertex attribute together with its binding's stride and input rate, so attributes
 * sharing a binding repeat those values.
 */
package com.google.sherlock.frame.pipelines.vertexinput

import com.google.sherlock.frame.vulkan.enums.VkFormat
import com.google.sherlock.frame.vulkan.enums.VkVertexInputRate

data class VertexInputAttribute(
  val binding: Int,
  val bindingStride: Int,
  val bindingInputRate: VkVertexInputRate,
  val location: Int,
  val format: VkFormat,
  val offset: Int
)
