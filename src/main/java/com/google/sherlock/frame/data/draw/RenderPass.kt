package com.google.sherlock.frame.data.draw

/**
 * The render pass a draw ran in: its VkRenderPass [handle], the render area of the
 * vkCmdBeginRenderPass and the attachment descriptions, in attachment index order.
 */
data class RenderPass(
  val handle: Long,
  val renderArea: RenderArea,
  val attachments: List<Attachment>,
)
