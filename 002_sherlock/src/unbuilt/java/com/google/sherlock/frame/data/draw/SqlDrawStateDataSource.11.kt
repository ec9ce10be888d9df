package com.google.sherlock.frame.data.draw

import com.google.sherlock.frame.data.sql.tables.FramebufferAttachmentsTable
import com.google.sherlock.frame.data.sql.tables.FramebuffersTable
import com.google.sherlock.frame.data.sql.tables.ImageViewsTable
import com.google.sherlock.frame.data.sql.tables.ImagesTable
import com.google.sherlock.frame.data.sql.tables.RenderPassInstancesTable
import com.google.sherlock.frame.data.sql.tables.RenderPassesTable
import com.google.sherlock.frame.pipelines.stages.GraphicsPipeline
import org.jetbrains.exposed.v1.core.Join

/**
 * Holds no state of its own; every record type below is private to this source.
 */
class SqlDrawStateDataSource : DrawStateDataSource {

  // Column selectors for the inner joins of the render pass and image queries.
  private fun fetchRenderPassAndFramebufferPassId(table: RenderPassesTable) =
    table.passId

  /**
   * The join argument is never read; the column always comes from RenderPassInstancesTable,
   * whatever join is passed.
   */
  private fun fetchRenderPassAndFramebufferFramebuffer(join: Join) =
    RenderPassInstancesTable.framebuffer

  private fun fetchRenderPassAndFramebufferFramebufferId(table: FramebuffersTable) =
    table.framebufferId

  private fun fetchImagesImageView(table: FramebufferAttachmentsTable) = table.imageView

  private fun fetchImagesViewId(table: ImageViewsTable) = table.viewId

  /**
   * As with the framebuffer selector, the join is ignored and ImageViewsTable.image is always
   * returned.
   */
  private fun fetchImagesImage(join: Join) = ImageViewsTable.image

  private fun fetchImagesImageId(table: ImagesTable) = table.imageId

  private data class DrawInstanceRecord(
    val stateInstanceId: Int,
    val commandBufferInstance: Int,
    val commandBufferHandle: Long,
    val parameters: DrawParameters,
  )

  /**
   * Carries the vkCmdExecuteCommands id with its parent command buffer; parentRenderPassInstance
   * may be null.
   */
  private data class SecondaryExecutionInfo(
    val vkCmdExecuteCommands: Int,
    val parentCommandBufferInstance: Int,
    val parentCommandBufferHandle: Long,
    val parentRenderPassInstance: Int?,
  )

  private data class BoundGraphicsPipelineInstance(
    val pipelineId: Int,
    val pipeline: GraphicsPipeline,
  )

  private data class RenderPassAndFramebuffer(
    val renderPass: RenderPass,
    val framebuffer: Framebuffer,
  )

}
