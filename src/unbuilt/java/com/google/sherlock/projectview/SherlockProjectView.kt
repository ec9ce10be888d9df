package com.google.sherlock.projectview

import com.intellij.ide.projectView.impl.ProjectViewImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry

/**
 * A custom Project View for Sherlock.
 *
 * Excluded files are shown only when the `ide.hide.excluded.files` registry key is off
 * and the default view would show them.
 */
class SherlockProjectView(project: Project) : ProjectViewImpl(project) {
  /**
   * When the registry key is on, excluded files are always hidden. When it is off, the default
   * pane setting decides.
   */
  override fun isShowExcludedFiles(paneId: String): Boolean =
    Registry.`is`("ide.hide.excluded.files").not() && super.isShowExcludedFiles(paneId)
}
