// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.beans.PropertyChangeListener
import javax.swing.JComponent

interface FileEditor : Disposable {
  fun getComponent(): JComponent

  fun getName(): String

  /** The file this editor shows. */
  val file: VirtualFile?
    get() = null

  fun getPreferredFocusedComponent(): JComponent? = null

  fun setState(state: FileEditorState) {}

  fun isModified(): Boolean = false

  fun isValid(): Boolean = true

  fun addPropertyChangeListener(listener: PropertyChangeListener) {}

  fun removePropertyChangeListener(listener: PropertyChangeListener) {}
}

/** A position in an editor (the host keeps none). */
interface FileEditorState

/** Where to open [file]; [offset] is a character offset into it, or -1. */
class OpenFileDescriptor(val project: Project, val file: VirtualFile, val offset: Int = -1) {
  /** Opens the file in the main window's editor tabs. */
  fun navigate(requestFocus: Boolean) {
    // Ignores offset and requestFocus, where the platform's navigate also puts the caret at the
    // offset and focuses the editor when asked.
    FileEditorManager.getInstance(project).openFile(file, requestFocus)
  }
}

enum class FileEditorPolicy { NONE, HIDE_DEFAULT_EDITOR, PLACE_BEFORE_DEFAULT_EDITOR, PLACE_AFTER_DEFAULT_EDITOR }

/** A `fileEditorProvider` extension: the host opens a file in the editor of the first provider that accepts it. */
interface FileEditorProvider {
  fun accept(project: Project, file: VirtualFile): Boolean

  fun createEditor(project: Project, file: VirtualFile): FileEditor

  fun getEditorTypeId(): String

  fun getPolicy(): FileEditorPolicy
}
