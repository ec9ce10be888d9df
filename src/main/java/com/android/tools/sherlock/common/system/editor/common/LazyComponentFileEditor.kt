/*
 * Defers building an editor's Swing component until getComponent is first called, through a Kotlin
 * lazy delegate.
 */
package com.android.tools.sherlock.common.system.editor.common

import com.intellij.openapi.fileEditor.FileEditor
import javax.swing.JComponent

/**
 * A [FileEditor] whose component is created by [createActualComponent] the first time the host asks
 * for it, not when the editor is created; the same component is returned after that.
 */
abstract class LazyComponentFileEditor : FileEditor {
  /**
   * The default lazy mode is synchronized, so concurrent first calls still create the component
   * only once.
   */
  private val actualComponent: JComponent by lazy { createActualComponent() }

  /** Creates the editor's component; called once, on first use. */
  protected abstract fun createActualComponent(): JComponent

  override fun getComponent(): JComponent = actualComponent
}
