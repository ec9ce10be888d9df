/*
 * Groups a pipeline's vertex attributes with its primitive topology and restart flag as one stage
 * tagged VERTEX_INPUT.
 */
package com.google.sherlock.frame.pipelines.stages

import com.google.sherlock.frame.pipelines.StageDescription
import com.google.sherlock.frame.pipelines.vertexinput.VertexInputAttribute
import com.google.sherlock.frame.vulkan.enums.VkBool32
import com.google.sherlock.frame.vulkan.enums.VkPrimitiveTopology

data class VertexInput(
  val attributes: List<VertexInputAttribute>,
  val topology: VkPrimitiveTopology,
  val primitiveRestartEnable: VkBool32
) : GraphicsPipelineStage {
  /**
   * Declared in the body rather than the constructor, so data-class equality, hashing and copy
   * ignore it.
   */
  override val description = StageDescription.VERTEX_INPUT
}
