/*
 * Opens the dialog for choosing a capture type in the current project, and is disabled when there
 * is no project.
 */
package com.google.sherlock.workflow.capture.newcapture

import com.google.sherlock.workflow.capture.newcapture.ui.NewCaptureTypeSelectionDialog
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

/** Starts a new recording in the open project: opens the choice between a system trace and a frame capture. */
class NewCaptureAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    NewCaptureTypeSelectionDialog(project).show()
  }

  /**
   * Disabling the action without a project matches actionPerformed, which returns without a dialog
   * in that case.
   */
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = e.project != null
  }

  /**
   * update only reads the event, so it runs on a background thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
