package com.google.sherlock.frame.debugger.renderpasses.details

import androidx.compose.runtime.internal.StabilityInferred
import com.google.sherlock.common.Loadable
import com.google.sherlock.common.flatMapLatestToLoadableStateFlow
import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.HandleFormatter
import com.google.sherlock.frame.data.debugnames.DebugNames
import com.google.sherlock.frame.data.renderpass.RenderPassDataSource
import com.google.sherlock.frame.data.renderpass.RenderPassSummary
import com.google.sherlock.frame.debugger.renderpasses.RenderPassesTabModel.InspectedRenderPassId
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Model providing the content for the render pass details view with the render pass's ID. */
@StabilityInferred(parameters = 0)
class RenderPassDetailsModel(
  override val project: Project,
  override val scope: CoroutineScope,
  private val renderPasses: RenderPassDataSource,
  private val debugNames: DebugNames,
) : BaseModel {
  private val logger = Logger.getInstance(RenderPassDetailsModel::class.java)

  private val _inspected = MutableStateFlow<InspectedRenderPassId?>(null)

  /** The ID of the render pass for which the details are shown. `null` if no pass is inspected. */
  val inspected: StateFlow<InspectedRenderPassId?> = _inspected.asStateFlow()

  /**
   * The detail information about the inspected pass: `null` while no pass is inspected, a loaded
   * `null` when no pass has the inspected ID.
   */
  val state: StateFlow<Loadable<RenderPassSummary?>?> =
    inspected.flatMapLatestToLoadableStateFlow(
      scope,
      onFailure = { logger.warn("Failed to load details for the inspected render pass.", it) },
      ::loadDetails,
    )

  /**
   * MutableStateFlow drops a value equal to the current one, so inspecting the same pass again
   * does not reload its details.
   */
  fun inspect(renderPass: InspectedRenderPassId) {
    this._inspected.value = renderPass
  }

  /**
   * This reads the current value once, so the formatter does not follow later inspect calls. With
   * nothing inspected, 0 is passed as the submit.
   */
  fun handleFormatter(): HandleFormatter =
    HandleFormatter(debugNames, _inspected.value?.vkQueueSubmit ?: 0)

  private suspend fun loadDetails(renderPass: InspectedRenderPassId): RenderPassSummary? =
    renderPasses
      .getAll()
      .firstOrNull {
        // A pass is identified only by all four fields together. The first match wins, and null is
        // returned when none match.
        it.vkQueueSubmit == renderPass.vkQueueSubmit &&
          it.batchIndex == renderPass.batchIndex &&
          it.bufferIndex == renderPass.bufferIndex &&
          it.vkCmdBeginRenderPass == renderPass.vkCmdBeginRenderPass
      }
}
