package com.google.sherlock.frame.debugger.drawcalls

import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.data.FrameDebugger
import com.google.sherlock.frame.debugger.drawcalls.details.NodeDetailsModel
import com.google.sherlock.frame.debugger.drawcalls.navigation.CommandNavigatorModel
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the draw call tab's navigator and node details models, both built once from the same frame
 * and scope.
 */
class DrawCallsTabModel(
  override val project: Project,
  override val scope: CoroutineScope,
  frameInfo: FrameDebugger.FrameInfo,
) : BaseModel {
  val commandTreeTextFile = frameInfo.commandTreeTextFile
  val navigatorModel =
    CommandNavigatorModel(
      project,
      scope,
      frameInfo.executionTrees,
      frameInfo.renderPasses,
      frameInfo.debugNames,
    )
  val nodeDetailsModel = NodeDetailsModel(project, scope, frameInfo)

  // Does nothing when the frame has no command tree text file.
  fun openCommandTreeTextFile() {
    val file = commandTreeTextFile ?: return
    // Runs in scope, so this returns before the file is opened.
    scope.launch { openCommandTreeTextFile(file) }
  }
}
