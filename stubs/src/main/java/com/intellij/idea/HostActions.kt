// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the host's own actions
// (ids as the platform's): the File menu, Rename..., Show Excluded Files and Check for Updates....
package com.intellij.idea

import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.projectView.impl.ProjectViewImpl
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction

internal object HostActions {
  private fun action(perform: (AnActionEvent) -> Unit) =
    object : AnAction() {
      override fun actionPerformed(e: AnActionEvent) = perform(e)
    }

  private fun window() = MainWindow.getInstance()

  /** Id, text and action of each. */
  fun all(): List<Triple<String, String, AnAction>> =
    listOf(
      Triple("NewProject", "New Project...", action { window().newProject() }),
      Triple("OpenFile", "Open...", action { window().chooseAndOpen() }),
      Triple("ShowSettings", "Settings...", action { window().showSettings() }),
      Triple("Exit", "Exit", action { window().exit() }),
      Triple(
        "RenameElement",
        "Rename...",
        object : AnAction() {
          override fun update(e: AnActionEvent) {
            e.presentation.isEnabled = MainWindow.getInstanceIfCreated()?.selectedPsiElement() != null
          }

          override fun actionPerformed(e: AnActionEvent) = window().renameSelected()
        },
      ),
      Triple(
        "ProjectView.ShowExcludedFiles",
        "Show Excluded Files",
        object : ToggleAction() {
          private fun view(e: AnActionEvent) = e.project?.let { ProjectView.getInstance(it) as? ProjectViewImpl }

          override fun isSelected(e: AnActionEvent): Boolean = view(e)?.isShowExcludedFiles(window().paneId) ?: false

          override fun setSelected(e: AnActionEvent, state: Boolean) {
            view(e)?.setShowExcludedFiles(window().paneId, state)
            window().refreshTree()
          }
        },
      ),
      Triple("CheckForUpdate", "Check for Updates...", action { window().checkForUpdates() }),
    )
}
