package com.google.sherlock.frame.pipelines.stages

import com.google.sherlock.frame.pipelines.StageDescription
import com.google.sherlock.frame.vulkan.types.VkPipelineInputAssemblyStateCreateInfo
import com.google.sherlock.frame.vulkan.types.VkVertexInputAttributeDescription
import com.google.sherlock.frame.vulkan.types.VkVertexInputBindingDescription

/**
 * Information about the vertex input topology, vertex buffer bindings and
 * all vertex attributes.
 */
data class VertexInput(
    val inputAssembly: VkPipelineInputAssemblyStateCreateInfo,
    val bindings: List<VkVertexInputBindingDescription>,
    val attributes: List<VkVertexInputAttributeDescription>,
) : GraphicsPipelineStage {

  override val description: StageDescription = StageDescription.VERTEX_INPUT

  /**
   * Construction throws IllegalArgumentException on a repeated binding number, a repeated
   * location, or an attribute pointing at an absent binding. Empty lists pass every check.
   */
  init {
    // A set smaller than its list means a repeat: bindings 0, 1, 1 give a set of size 2 against 3
    // entries.
    val bindingIndices = bindings.mapTo(HashSet()) { it.binding }
    require(bindingIndices.size == bindings.size) // Are all bindings unique?

    val attributeLocations = attributes.mapTo(HashSet()) { it.location }
    require(attributeLocations.size == attributes.size) // Are all locations unique?

    // Do all attributes reference a valid binding?
    require(attributes.all { it.binding in bindingIndices })
  }
}
