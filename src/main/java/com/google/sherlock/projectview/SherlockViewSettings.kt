/*
 * Adapts one pane's settings in the project view to the ViewSettings interface.
 */
package com.google.sherlock.projectview

import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.ProjectViewImpl

/**
 * The view settings of the panes of [SherlockProjectView]; under them
 * [GfxrTraceTreeStructureProvider] shows trace bundles as one node.
 */
class SherlockViewSettings(private val projectView: ProjectViewImpl, private val paneId: String) : ViewSettings {
  /**
   * Read from the project view on every access, so a change to the pane's setting shows at once.
   */
  override val isShowExcludedFiles: Boolean
    get() = projectView.isShowExcludedFiles(paneId)
}
