/*
 * Color blend settings: an optional Vulkan logic op plus four RGBA blend constants.
 */
package com.google.sherlock.frame.pipelines.colorblend

import com.google.sherlock.frame.vulkan.enums.VkLogicOp

data class ColorBlendState(
  val logicOp: VkLogicOp?,
  val blendConstantR: Float,
  val blendConstantG: Float,
  val blendConstantB: Float,
  val blendConstantA: Float,
)
