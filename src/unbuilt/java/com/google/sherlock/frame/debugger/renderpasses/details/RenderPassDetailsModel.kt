/*
 * Tracks which render pass is inspected and exposes its loaded summary as a Loadable state flow.
 * inspect writes the private mutable flow. state is derived from its read-only view in the given
 * scope, with loadDetails as the loader and any load exception logged as a warning.
 * handleFormatter reads the current selection synchronously to build a formatter bound to that
 * selection's queue submit.
 */
package com.google.sherlock.frame.debugger.renderpasses.details

import com.google.sherlock.common.Loadable
import com.google.sherlock.common.flatMapLatestToLoadableStateFlow
import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.HandleFormatter
import com.google.sherlock.frame.data.debuginfo.DebugInfoDataSource
import com.google.sherlock.frame.data.renderpass.RenderPassDataSource
import com.google.sherlock.frame.data.renderpass.RenderPassSummary
import com.google.sherlock.frame.debugger.renderpasses.RenderPassesTabModel.InspectedRenderPassId
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class RenderPassDetailsModel(
  override val project: Project,
  override val scope: CoroutineScope,
  private val renderPasses: RenderPassDataSource,
  private val debugInfo: DebugInfoDataSource,
) : BaseModel {

  private val logger = Logger.getInstance(RenderPassDetailsModel::class.java)

  private val _inspected = MutableStateFlow<InspectedRenderPassId?>(null)

  val inspected: StateFlow<InspectedRenderPassId?> = _inspected.asStateFlow()

  /**
   * Property initializers run in declaration order, so inspected must stay declared above this
   * property, or it would still be null here.
   */
  val state: StateFlow<Loadable<RenderPassSummary>> =
    inspected.flatMapLatestToLoadableStateFlow(
      scope,
      { e: Exception ->
        logger.warn("Failed to load details for the inspected render pass.", e)
      },
    ) { renderPass ->
      loadDetails(renderPass)
    }

  fun inspect(renderPass: InspectedRenderPassId) {
    _inspected.value = renderPass
  }

  fun handleFormatter(): HandleFormatter {
    // Falls back to submit 0 while nothing is inspected.
    val selectedVkQueueSubmit = _inspected.value?.vkQueueSubmit ?: 0
    return HandleFormatter(debugInfo, selectedVkQueueSubmit)
  }

  /**
   * Passes the selection's four identifiers positionally, so their order must match the parameters
   * of RenderPassDataSource.get.
   */
  private suspend fun loadDetails(renderPass: InspectedRenderPassId): RenderPassSummary =
    renderPasses.get(
      renderPass.vkQueueSubmit,
      renderPass.batchIndex,
      renderPass.bufferIndex,
      renderPass.vkCmdBeginRenderPass,
    )
}
