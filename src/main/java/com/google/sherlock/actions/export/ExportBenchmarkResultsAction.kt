/*
 * Adds an IDE action that starts a benchmark report export for the capture shown in the focused
 * editor. Both actionPerformed and update reach the timeline panel model through the same chain of
 * models, starting from the editor in the event's data context. The action is hidden when no
 * capture editor is focused, and it is disabled while an export is already active.
 */
package com.google.sherlock.actions.export

import com.google.sherlock.frame.editor.GfxrCaptureFileEditor
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.DumbAware

/**
 * Action to export benchmark results.
 *
 * Enqueues a benchmark report export on the timeline panel model of the
 * current capture file editor.
 */
class ExportBenchmarkResultsAction : AnAction(), DumbAware {

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    if (project.isDisposed) return

    val editor = getFileEditor(e) ?: return

    editor.model.captureExplorerModel
      .performanceTabModel
      .timelinePanelModel
      .enqueueBenchmarkReportExport()
  }

  override fun update(e: AnActionEvent) {
    val project = e.project
    val projectValid = project != null && !project.isDisposed

    val fileEditor = getFileEditor(e)
    val isExportActive = fileEditor?.model?.captureExplorerModel?.performanceTabModel
      ?.timelinePanelModel
      ?.isBenchmarkReportExportActive
      ?.value ?: false

    e.presentation.isVisible = projectValid && fileEditor != null
    // The action stays visible but disabled while an export runs, so it cannot enqueue a second
    // export until the model's flag clears.
    e.presentation.isEnabled = projectValid && fileEditor != null && !isExportActive
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  private fun getFileEditor(e: AnActionEvent): GfxrCaptureFileEditor? {
    // Any other editor type, or no editor, yields null. That hides the action in update and makes
    // actionPerformed return without doing anything.
    return e.getData(PlatformDataKeys.FILE_EDITOR) as? GfxrCaptureFileEditor
  }
}
