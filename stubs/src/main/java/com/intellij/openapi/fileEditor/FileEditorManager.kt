// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: opens files in the host's editor tabs.
package com.intellij.openapi.fileEditor

import com.intellij.ide.impl.ProjectUtil
import com.intellij.idea.MainWindow
import com.intellij.idea.TextFileEditor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.JTextArea

class FileEditorManager private constructor(private val project: Project) {
  /** Opens [file] in a tab of the main window (or selects its tab). The host keeps the focus on the window. */
  fun openFile(file: VirtualFile, focusEditor: Boolean): Array<FileEditor> =
    ProjectUtil.onEdt { listOfNotNull(MainWindow.getInstance().openFile(file)).toTypedArray() }

  /** Opens the file of [descriptor]; its text editor (caret at the offset) when it opened in one, else null. */
  fun openTextEditor(descriptor: OpenFileDescriptor, focusEditor: Boolean): Editor? =
    ProjectUtil.onEdt {
      val textEditor = MainWindow.getInstance().openFile(descriptor.file) as? TextFileEditor ?: return@onEdt null
      val area = textEditor.editor.contentComponent as? JTextArea
      if (area != null && descriptor.offset >= 0) area.caretPosition = descriptor.offset.coerceAtMost(area.document.length)
      textEditor.editor
    }

  /** The editor of the selected tab, if any. */
  val selectedEditor: FileEditor?
    get() = ProjectUtil.onEdt { MainWindow.getInstanceIfCreated()?.selectedEditor }

  /** The editors of the selected tabs (one per split). */
  val selectedEditors: Array<FileEditor>
    get() = ProjectUtil.onEdt { MainWindow.getInstanceIfCreated()?.selectedEditors.orEmpty().toTypedArray() }

  /** Every open editor. */
  val allEditors: Array<FileEditor>
    get() = ProjectUtil.onEdt { MainWindow.getInstanceIfCreated()?.allEditors.orEmpty().toTypedArray() }

  companion object {
    /**
     * Makes a new manager on each call, where the platform returns the project's single service
     * instance, so two managers here are never the same object.
     */
    @JvmStatic fun getInstance(project: Project): FileEditorManager = FileEditorManager(project)
  }
}
