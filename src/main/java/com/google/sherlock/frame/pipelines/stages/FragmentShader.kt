/*
 * Identifies a pipeline's fragment shader by a handle and an entry point name.
 */
package com.google.sherlock.frame.pipelines.stages

import com.google.sherlock.frame.pipelines.StageDescription

/**
 * Two stages are equal only when handle and entryPoint both match.
 */
data class FragmentShader(
  val handle: Long,
  val entryPoint: String
) : GraphicsPipelineStage {
  /**
   * Fixes the stage kind for lookups.
   */
  override val description = StageDescription.FRAGMENT_SHADER
}
