/*
 * Opens a GFXR capture as an IDE editor tab. On construction it builds a wrapper model from the
 * file's local path, with the model's work running in a scope this editor owns. The base class
 * calls createActualComponent lazily to render the capture explorer from that model. The editor
 * always reports itself as unmodified and valid, and it keeps no state. dispose cancels the scope,
 * which stops any coroutines launched in it.
 */
package com.google.sherlock.frame.editor

import com.android.tools.sherlock.common.system.common.composables.JewelComponent
import com.android.tools.sherlock.common.system.editor.common.LazyComponentFileEditor
import com.google.sherlock.frame.captureexplorer.GfxrCaptureExplorer
import com.google.sherlock.frame.captureexplorer.GfxrCaptureExplorerWrapperModel
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.beans.PropertyChangeListener
import java.io.File
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/** [FileEditor] for GFXR capture file associated with a [VirtualFile]. */
class GfxrCaptureFileEditor(private val project: Project, override val file: VirtualFile) :
  LazyComponentFileEditor() {
  /**
   * SupervisorJob keeps one failing child coroutine from cancelling its siblings or the scope.
   * Dispatchers.Default runs the work off the UI thread.
   */
  private val editorScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

  /**
   * Created eagerly in the constructor, before any component exists, so loading can start before
   * the tab is shown.
   */
  val model = GfxrCaptureExplorerWrapperModel.create(project, File(file.path), editorScope, this)

  /**
   * Hosts the GfxrCaptureExplorer composable in a Swing JComponent, bound to the model built
   * above.
   */
  override fun createActualComponent(): JComponent =
    JewelComponent { GfxrCaptureExplorer(model.captureExplorerModel) }

  override fun getName() = file.name

  override fun getPreferredFocusedComponent(): Nothing? = null

  override fun setState(state: FileEditorState) = Unit

  override fun isModified() = false

  override fun isValid(): Boolean = true

  override fun addPropertyChangeListener(listener: PropertyChangeListener) = Unit

  override fun removePropertyChangeListener(listener: PropertyChangeListener) = Unit

  /**
   * After cancel, editorScope cannot launch new work, so the model must not be used once the
   * editor is disposed.
   */
  override fun dispose() {
    editorScope.cancel()
  }
}
