/*
 * Loads render pass summaries from the data source once and exposes them as a state flow of
 * display-ready records for a list view. Loading starts lazily, on the first collection within the
 * given scope, and the flow holds an empty list until it finishes. A failed load is logged and
 * replaced by an empty list. Each summary becomes a RenderPassData, and its attachments become
 * AttachmentData rows with generated labels.
 */
package com.google.sherlock.frame.debugger.renderpasses.list

import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.data.renderpass.AttachmentSummary
import com.google.sherlock.frame.data.renderpass.RenderPassDataSource
import com.google.sherlock.frame.data.renderpass.RenderPassSummary
import com.google.sherlock.frame.vulkan.enums.VkAttachmentLoadOp
import com.google.sherlock.frame.vulkan.enums.VkAttachmentStoreOp
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn

class RenderPassListModel(
  override val project: Project,
  override val scope: CoroutineScope,
  renderPassDataSource: RenderPassDataSource,
) : BaseModel {

  private val logger = Logger.getInstance(this::class.java)

  val renderPasses =
    flow { emit(renderPassDataSource.getAll().map(RenderPassData::create)) }
      .catch {
        // This catches exceptions thrown upstream, meaning from getAll or the mapping.
        logger.warn("Failed to load the render passes.", it)
        emit(listOf())
      }
      .stateIn(scope, SharingStarted.Lazily, listOf())

  data class RenderPassData(
    val handle: Long,
    val name: String?,
    val attachments: List<AttachmentData>,
  ) {

    // Since create sets name to null, a pass with handle 42 always shows "Render Pass 42".
    val displayName: String
      get() = name ?: "Render Pass $handle"

    companion object {

      fun create(renderPass: RenderPassSummary): RenderPassData {
        return RenderPassData(
          handle = renderPass.handle,
          attachments = renderPass.attachments.map { AttachmentData.create(it) },
          name = null,
        )
      }
    }
  }

  data class AttachmentData(
    val loadOp: VkAttachmentLoadOp,
    val storeOp: VkAttachmentStoreOp,
    val imageViewName: String,
    val imageName: String,
  ) {

    companion object {

      /**
       * Labels come from handles, so an image view with handle 7 over an image with handle 3 gives
       * "Image View 7" and "Image 3".
       */
      fun create(attachment: AttachmentSummary): AttachmentData {
        return AttachmentData(
          loadOp = attachment.loadOp,
          storeOp = attachment.storeOp,
          imageViewName = "Image View ${attachment.imageView.handle}",
          imageName = "Image ${attachment.imageView.image.handle}",
        )
      }
    }
  }
}
