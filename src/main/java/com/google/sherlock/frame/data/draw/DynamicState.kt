/*
 * Models each kind of Vulkan dynamic state as an immutable data-class variant of one sealed
 * interface, so a `when` over DynamicState can be exhaustive; only DepthBounds validates its
 * arguments on construction.
 */
package com.google.sherlock.frame.data.draw

import com.google.sherlock.frame.vulkan.types.VkRect2D
import com.google.sherlock.frame.vulkan.types.VkViewport

/** Represents a Vulkan dynamic state. */
sealed interface DynamicState {
  data class Viewport(val viewports: List<VkViewport>) : DynamicState

  data class Scissor(val scissors: List<VkRect2D>) : DynamicState

  data class LineWidth(val lineWidth: Float) : DynamicState

  data class DepthBias(val constantFactor: Float, val clamp: Float, val slopeFactor: Float) :
      DynamicState

  data class BlendConstants(val r: Float, val g: Float, val b: Float, val a: Float) : DynamicState

  // min must be less than or equal to max
  data class DepthBounds(val min: Float, val max: Float) : DynamicState {
    init {
      // Throws IllegalArgumentException when min exceeds max, e.g. min 0.8 with max 0.2, while
      // equal bounds such as 0.5 and 0.5 pass.
      require(min <= max)
    }
  }

  data class StencilCompareMask(val front: Int?, val back: Int?) : DynamicState

  data class StencilWriteMask(val front: Int?, val back: Int?) : DynamicState

  data class StencilReference(val front: Int?, val back: Int?) : DynamicState
}
