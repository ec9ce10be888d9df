/*
 * Holds the color blending stage's data: the blend state plus one attachment state per attachment.
 */
package com.google.sherlock.frame.pipelines.stages

import com.google.sherlock.frame.pipelines.StageDescription
import com.google.sherlock.frame.pipelines.colorblend.ColorBlendState
import com.google.sherlock.frame.vulkan.types.VkPipelineColorBlendAttachmentState

/**
 * The color blend state with its attachment states, in attachment index order.
 */
data class ColorBlending(
  val state: ColorBlendState,
  val attachments: List<VkPipelineColorBlendAttachmentState>,
) : GraphicsPipelineStage {
  /**
   * Fixed, so lookups by kind such as GraphicsPipeline.getStage find this stage.
   */
  override val description = StageDescription.COLOR_BLENDING
}
