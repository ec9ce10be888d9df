// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: opens a file in the
// right split of the host's editor tabs.
package com.intellij.ide.actions

import com.intellij.ide.impl.ProjectUtil
import com.intellij.idea.MainWindow
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class OpenInRightSplitAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    e.getData(CommonDataKeys.VIRTUAL_FILE)?.let { openInRightSplit(project, it) }
  }

  /**
   * openInRightSplit ignores requestFocus, whereas the platform's uses it to decide whether the
   * opened editor takes focus.
   */
  companion object {
    /** Opens [file] in the right split (made if needed); returns its editor, or null if none opened. */
    @JvmStatic
    fun openInRightSplit(project: Project, file: VirtualFile, requestFocus: Boolean = true): FileEditor? =
      ProjectUtil.onEdt { MainWindow.getInstance().openFile(file, rightSplit = true) }
  }
}
