/*
 * Creates the list model for the Render Passes tab from a captured frame.
 */
package com.google.sherlock.frame.debugger.renderpasses

import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.data.FrameDebugger
import com.google.sherlock.frame.debugger.renderpasses.list.RenderPassListModel
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/** Root data model for the Render Passes tab. */
class RenderPassesTabModel(
  override val project: Project,
  override val scope: CoroutineScope,
  frameInfo: FrameDebugger.FrameInfo,
) : BaseModel {

  /**
   * Built once, from the frame's render passes, sharing this model's project and scope.
   */
  val listModel = RenderPassListModel(project, scope, frameInfo.renderPasses)
}
