package com.google.sherlock.frame.pipelines.stages

import com.google.sherlock.frame.pipelines.StageDescription

/**
 * A graphics pipeline with its Vulkan [handle] and the [stages] it has, in pipeline order.
 */
data class GraphicsPipeline(
  val handle: Long,
  val stages: List<GraphicsPipelineStage>,
) {
  /** The first stage of the kind [description], or null if the pipeline has none. */
  fun getStage(description: StageDescription): GraphicsPipelineStage? =
    stages.firstOrNull { it.description == description }
}
