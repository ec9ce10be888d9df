/*
 * Backs the view of one graphics pipeline's stages. A stage selection is checked against the
 * pipeline before it goes to the caller's callback. Vertex and fragment shader stages get viewer
 * models built from the shared project, scope, shader view model and frame shaders.
 */
package com.google.sherlock.frame.pipelines

import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.data.FrameDebugger
import com.google.sherlock.frame.debugger.ShaderViewModel
import com.google.sherlock.frame.pipelines.stages.FragmentShader
import com.google.sherlock.frame.pipelines.stages.GraphicsPipeline
import com.google.sherlock.frame.pipelines.stages.VertexShader
import com.google.sherlock.frame.shaders.ShaderViewerModel
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

class PipelineStagesModel(
  override val project: Project,
  override val scope: CoroutineScope,
  private val frameInfo: FrameDebugger.FrameInfo,
  private val shaderViewModel: ShaderViewModel,
  val pipeline: GraphicsPipeline,
  val selected: StateFlow<StageDescription>,
  selectDescription: (StageDescription) -> Unit,
) : BaseModel {
  private val selectDescription = selectDescription
  private val logger = Logger.getInstance(javaClass)

  /**
   * Only stages that the pipeline contains are forwarded. Any other stage is logged as an error,
   * and the selection is left unchanged.
   */
  fun selectStage(stage: StageDescription) {
    if (isEnabled(stage)) {
      selectDescription(stage)
    } else {
      logger.error(
        "Cannot select ${stage.name}. ${stage.name} is not present in graphics pipeline ${pipeline.handle}."
      )
    }
  }

  /**
   * The vertex and fragment overloads differ only in parameter type, and each builds the viewer
   * from the stage's handle.
   */
  fun createShaderViewerModel(stage: VertexShader): ShaderViewerModel =
    ShaderViewerModel(project, scope, stage.handle, shaderViewModel, frameInfo.shaders)

  fun createShaderViewerModel(stage: FragmentShader): ShaderViewerModel =
    ShaderViewerModel(project, scope, stage.handle, shaderViewModel, frameInfo.shaders)

  /**
   * A stage counts as enabled exactly when the pipeline returns a non-null entry for it.
   */
  fun isEnabled(stage: StageDescription): Boolean {
    return pipeline.getStage(stage) != null
  }
}
