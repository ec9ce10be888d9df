/*
 * Supplies the text of one shader module for display, reading it again from the shader set each
 * time the format chosen in the shader view model changes.
 */
package com.google.sherlock.frame.shaders

import com.google.sherlock.common.mapAsyncToStateFlow
import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.data.shaders.ShaderSet
import com.google.sherlock.frame.debugger.ShaderViewModel
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

class ShaderViewerModel(
  override val project: Project,
  override val scope: CoroutineScope,
  val shaderModule: Long,
  val shaderViewModel: ShaderViewModel,
  shaders: ShaderSet,
) : BaseModel {
  /**
   * Holds "" until a read for the current format yields text; each new format value is passed as
   * it to readText for shaderModule.
   */
  val text: StateFlow<String> =
    shaderViewModel.format.mapAsyncToStateFlow(scope, initialValue = "") {
      shaders.readText(shaderModule, it)
    }
}
