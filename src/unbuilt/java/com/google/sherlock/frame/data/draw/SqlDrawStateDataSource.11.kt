/*
 * Implements DrawStateDataSource with four private immutable data classes that group the draw,
 * pipeline-binding, render-pass and secondary-command-buffer fields as values.
 */
package com.google.sherlock.frame.data.draw

import com.google.sherlock.frame.pipelines.stages.GraphicsPipeline
import com.google.sherlock.frame.vulkan.enums.VkPipelineBindPoint

class SqlDrawStateDataSource: DrawStateDataSource {
  /**
   * Ties a draw's event and state ids to its command buffer, identified both by instance number
   * and by raw handle.
   */
  private data class DrawInstanceRecord(
      val instanceId: Int,
      val drawApiEvent: Int,
      val stateInstanceId: Int,
      val commandBufferInstance: Int,
      val commandBufferHandle: Long,
      val isIndexed: Boolean,
  )
  private data class BoundPipelineInstance(
      val bindPoint: VkPipelineBindPoint,
      val pipelineId: Int,
      val pipeline: GraphicsPipeline,
  )
  private data class RenderPassAndFramebuffer(
      val renderPass: RenderPass,
      val framebuffer: Framebuffer,
  )
  /**
   * parentRenderPassInstance is nullable, so a secondary execution can be stored without a parent
   * render pass.
   */
  private data class SecondaryExecutionInfo(
      val vkCmdExecuteCommands: Int,
      val parentCommandBufferInstance: Int,
      val parentCommandBufferHandle: Long,
      val parentRenderPassInstance: Int?,
  )
}
