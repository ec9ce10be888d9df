/*
 * Holds the rasterization settings: optional depth bias factors plus how primitives are drawn.
 */
package com.google.sherlock.frame.pipelines.stages

import com.google.sherlock.frame.pipelines.StageDescription
import com.google.sherlock.frame.pipelines.rasterization.DepthBias
import com.google.sherlock.frame.pipelines.rasterization.DrawSettings

/**
 * The rasterization stage. A null [depthBias] means depth bias is disabled.
 */
data class Rasterize(
  val depthBias: DepthBias?,
  val drawSettings: DrawSettings,
) : GraphicsPipelineStage {
  /**
   * The stage kind that GraphicsPipeline.getStage matches on.
   */
  override val description = StageDescription.RASTERIZE
}
