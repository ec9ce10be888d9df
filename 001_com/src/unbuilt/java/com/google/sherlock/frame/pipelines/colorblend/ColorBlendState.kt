package com.google.sherlock.frame.pipelines.colorblend

import com.google.sherlock.frame.vulkan.enums.VkLogicOp

/**
 * Blend constants are stored as four separate RGBA floats; logicOp may be null.
 */
data class ColorBlendState(
  val stateId: Int,
  val logicOp: VkLogicOp?,
  val blendConstantsR: Float,
  val blendConstantsG: Float,
  val blendConstantsB: Float,
  val blendConstantsA: Float,
)
