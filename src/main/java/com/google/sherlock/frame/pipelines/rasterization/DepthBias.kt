package com.google.sherlock.frame.pipelines.rasterization

/**
 * The depth bias factors of a pipeline that has depth bias enabled.
 */
data class DepthBias(
  val constantFactor: Float,
  val clamp: Float,
  val slopeFactor: Float,
)
