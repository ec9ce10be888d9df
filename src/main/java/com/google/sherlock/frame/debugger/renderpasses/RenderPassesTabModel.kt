/*
 * Holds the state behind the render passes tab. It builds a list model and a details model from
 * the same frame's render passes and debug names. Both sub-models share the tab's project and
 * coroutine scope.
 */
package com.google.sherlock.frame.debugger.renderpasses

import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.data.FrameDebugger
import com.google.sherlock.frame.debugger.renderpasses.details.RenderPassDetailsModel
import com.google.sherlock.frame.debugger.renderpasses.list.RenderPassListModel
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/**
 * Owns the render pass list and inspector sub-models.
 */
class RenderPassesTabModel(
    override val project: Project,
    override val scope: CoroutineScope,
    frameInfo: FrameDebugger.FrameInfo,
) : BaseModel {

  /**
   * Four integer coordinates that locate a render pass. Because this is a data class, two ids are
   * equal only when all four fields match.
   */
  data class InspectedRenderPassId(
      val vkQueueSubmit: Int,
      val batchIndex: Int,
      val bufferIndex: Int,
      val vkCmdBeginRenderPass: Int,
  )

  val listModel = RenderPassListModel(
      project,
      scope,
      frameInfo.renderPasses,
      frameInfo.debugNames,
  )

  val detailsModel = RenderPassDetailsModel(
      project,
      scope,
      frameInfo.renderPasses,
      frameInfo.debugNames,
  )
}
