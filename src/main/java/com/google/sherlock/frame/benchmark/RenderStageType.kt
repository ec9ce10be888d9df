/*
 * Serialized by constant name, so renaming a constant breaks reading samples stored before.
 */
package com.google.sherlock.frame.benchmark

import kotlinx.serialization.Serializable

/** What a [RenderStage] does on the GPU. */
@Serializable
enum class RenderStageType {
  RENDER_PASS,
  COPY,
  COMPUTE,
  UNKNOWN,
}
