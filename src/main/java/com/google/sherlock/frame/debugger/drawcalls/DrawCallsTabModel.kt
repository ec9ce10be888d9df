/*
 * Holds one frame's draw-calls tab state: a navigator over the frame's execution trees, render
 * passes and debug names, a details model over the whole frame info, and an optional command-tree
 * text file. Opening that file launches a coroutine in the shared scope, so the caller returns
 * before the file is shown.
 */
package com.google.sherlock.frame.debugger.drawcalls

import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.data.FrameDebugger
import com.google.sherlock.frame.debugger.drawcalls.details.NodeDetailsModel
import com.google.sherlock.frame.debugger.drawcalls.navigation.CommandNavigatorModel
import com.intellij.ide.actions.OpenInRightSplitAction
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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

  fun openCommandTreeTextFile() {
    // A null file makes this a no-op, and no coroutine is launched.
    val file = commandTreeTextFile ?: return
    scope.launch { openCommandTreeTextFile(file) }
  }
}

/** Opens [file] in a split on the right; does nothing if the file cannot be found. */
private suspend fun DrawCallsTabModel.openCommandTreeTextFile(file: File) {
  // Resolve the file off the UI thread, then open it in a split on the EDT.
  val virtualFile: VirtualFile? =
    withContext(Dispatchers.IO) {
      // Refreshing before the lookup lets a file newly written to disk be found; null means it was
      // not found.
      LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file)
    }
  val newVirtualFile = virtualFile ?: return
  withContext(Dispatchers.EDT) {
    OpenInRightSplitAction.openInRightSplit(project, newVirtualFile)
  }
}
