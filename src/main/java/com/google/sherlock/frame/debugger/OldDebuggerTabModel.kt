package com.google.sherlock.frame.debugger

import com.google.sherlock.common.mapAsyncToStateFlow
import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.data.FrameDebugger
import com.google.sherlock.frame.data.sql.state.StateType
import com.google.sherlock.frame.navigation.GfxrCommandNavigatorModel
import com.google.sherlock.frame.pipelines.PipelineStagesModel
import com.google.sherlock.frame.pipelines.StageDescription
import com.google.sherlock.frame.pipelines.stages.GraphicsPipeline
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Model of the debugger tab. */
class OldDebuggerTabModel(
    override val project: Project,
    override val scope: CoroutineScope,
    private val frameInfo: FrameDebugger.FrameInfo,
    private val shaderViewModel: ShaderViewModel,
) : BaseModel {
  private val logger = Logger.getInstance(javaClass)

  /** The model for the command-buffer hierarchy navigator. */
  val navigatorModel = GfxrCommandNavigatorModel(project, scope, frameInfo)

  /** The selected pipeline stage that the UI for the Debugger tab should display. */
  private val selectedPipelineStageDescription: MutableStateFlow<StageDescription> = MutableStateFlow(StageDescription.VERTEX_INPUT)

  /**
   * Model used for displaying Pipeline name and Pipeline stages UI.
   *
   * When the user selects a command from the navigator, the selected command is used to determine a
   * GraphicsPipeline object, which is used to create the pipeline stages model.
   */
  val pipelineStagesModel: StateFlow<PipelineStagesModel?> = navigatorModel.selectedCommand.mapAsyncToStateFlow(scope, null) {
    // No selection, no API event, or no pipeline found all give a null model.
    val pipeline = it?.apiEvent?.getsGraphicsPipelineForApiEvent() ?: return@mapAsyncToStateFlow null
    // The stage flow outlives each model, so the chosen stage stays selected when another command
    // is picked; this callback is its only writer.
    PipelineStagesModel(project, scope, frameInfo, shaderViewModel, pipeline, selectedPipelineStageDescription.asStateFlow()) { stage ->
      selectedPipelineStageDescription.value = stage
    }
  }

  /**
   * Prefers the pipeline from the event's PIPELINE_BINDING state, then falls back to treating this
   * event as the bind event.
   */
  private suspend fun Int.getsGraphicsPipelineForApiEvent(): GraphicsPipeline? {
    // In the case of indirect calls, the corresponding graphics pipeline is bound to
    // a previous event, so first get the corresponding pipeline binding event and query for the
    // pipeline using the pipeline binding event ID.
    val pipeline =
        try {
          // Only the first PIPELINE_BINDING entry is used; with none, this branch yields null.
          this.let { apiEventId ->
                  frameInfo.vulkan.stateInfo.collect(apiEventId).find { it.type == StateType.PIPELINE_BINDING }?.apiEventId
                      ?: return@let null
                }
                ?.let { pipelineBindingEvent -> frameInfo.vulkan.pipelines.findUsingBindEvent(pipelineBindingEvent) }
        } catch (ise: IllegalStateException) {
          // A failed state query is logged and treated as no pipeline found.
          logger.warn("Failed to query pipelines.", ise)
          null
        }
    // Runs even when the binding lookup succeeded, so both queries always happen.
    val directPipeline =
        try {
          frameInfo.vulkan.pipelines.findUsingBindEvent(this)
        } catch (ise: IllegalStateException) {
          // A failed pipeline query is logged and treated as no pipeline found.
          logger.warn("Failed to query pipelines.", ise)
          null
        }
    // The bound pipeline wins; the direct result counts only when that lookup found nothing or
    // failed.
    return pipeline ?: directPipeline
  }
}
