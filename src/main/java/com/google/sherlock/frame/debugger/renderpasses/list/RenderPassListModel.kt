/*
 * Turns the frame's render pass summaries into display rows and exposes them as a StateFlow. The
 * flow calls the data source when it is first collected and maps each summary through
 * RenderPassData.create. That method builds one HandleFormatter per render pass and pairs its
 * attachments with the framebuffer's attachments by index through AttachmentData.create. A load
 * failure is logged and becomes an empty list, which is also the initial value, so an empty list
 * can mean not loaded yet, failed, or no passes.
 */
package com.google.sherlock.frame.debugger.renderpasses.list

import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.HandleFormatter
import com.google.sherlock.frame.HandleFormatter.Handle
import com.google.sherlock.frame.data.debugnames.DebugNames
import com.google.sherlock.frame.data.renderpass.FramebufferSummary
import com.google.sherlock.frame.data.renderpass.RenderPassDataSource
import com.google.sherlock.frame.data.renderpass.RenderPassSummary
import com.google.sherlock.frame.vulkan.enums.VkAttachmentLoadOp
import com.google.sherlock.frame.vulkan.enums.VkAttachmentStoreOp
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn

/** Model providing all render passes in a frame. */
class RenderPassListModel(
  override val project: Project,
  override val scope: CoroutineScope,
  renderPassDataSource: RenderPassDataSource,
  debugNames: DebugNames,
) : BaseModel {
  private val logger = Logger.getInstance(RenderPassListModel::class.java)

  /**
   * SharingStarted.Lazily starts the flow on the first collector and never restarts it, so the
   * source is read once and later collectors get the cached list.
   */
  val renderPasses: StateFlow<List<RenderPassData>> =
    flow {
        val rawData = renderPassDataSource.getAll()
        val result = rawData.map { RenderPassData.create(it, debugNames) }
        emit(result)
      }
      .catch {
        logger.warn("Failed to load the render passes.", it)
        emit(emptyList())
      }
      .stateIn(scope, SharingStarted.Lazily, emptyList())

  data class RenderPassData(
    val vkQueueSubmit: Int,
    val batchIndex: Int,
    val bufferIndex: Int,
    val vkCmdBeginRenderPass: Int,
    val handle: Handle,
    val attachments: List<AttachmentData>,
  ) {
    companion object {
      /** Create the [RenderPassData] from the render pass summary and metadata. */
      fun create(renderPass: RenderPassSummary, debugNames: DebugNames): RenderPassData {
        // One formatter, tied to this pass's vkQueueSubmit, formats the pass handle and every
        // attachment handle.
        val handleFormatter = HandleFormatter(debugNames, renderPass.vkQueueSubmit)
        // zip pairs by position and stops at the shorter list, so 3 declared attachments against 2
        // framebuffer attachments yield 2 entries.
        val attachments =
          renderPass.attachments.zip(renderPass.framebuffer.attachments) { a, f ->
            AttachmentData.create(a, f, handleFormatter)
          }
        return RenderPassData(
          vkQueueSubmit = renderPass.vkQueueSubmit,
          batchIndex = renderPass.batchIndex,
          bufferIndex = renderPass.bufferIndex,
          vkCmdBeginRenderPass = renderPass.vkCmdBeginRenderPass,
          handle = handleFormatter.renderPass(renderPass.handle),
          attachments = attachments,
        )
      }
    }
  }

  data class AttachmentData(
    val loadOp: VkAttachmentLoadOp,
    val storeOp: VkAttachmentStoreOp,
    val imageView: Handle,
    val image: Handle,
  ) {
    companion object {
      fun create(
        attachment: RenderPassSummary.Attachment,
        framebufferAttachment: FramebufferSummary.Attachment,
        handleFormatter: HandleFormatter,
      ): AttachmentData {
        // Load and store ops come from the render pass description, while the view and image
        // handles come from the framebuffer.
        return AttachmentData(
          loadOp = attachment.loadOp,
          storeOp = attachment.storeOp,
          imageView = handleFormatter.imageView(framebufferAttachment.imageViewHandle),
          image = handleFormatter.image(framebufferAttachment.imageHandle),
        )
      }
    }
  }
}
