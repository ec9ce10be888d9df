/*
 * Project view that refuses panes listed as blocked and lets a registry key hide excluded files,
 * leaving everything else to the platform implementation.
 */
package com.google.sherlock.projectview

import com.google.sherlock.services.SherlockBlockedComponents
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.ide.projectView.impl.ProjectViewImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry

internal class SherlockProjectView(
  project: Project
) : ProjectViewImpl(project) {
  /**
   * Both conditions must hold: the registry key must be off and the superclass setting must be on.
   */
  override fun isShowExcludedFiles(paneId: String): Boolean =
    !Registry.`is`("ide.hide.excluded.files") && super.isShowExcludedFiles(paneId)

  override fun addProjectPane(pane: AbstractProjectViewPane) {
    // The in operator tests the map's keys, which are pane IDs, so a blocked pane is never
    // registered.
    if (pane.id in SherlockBlockedComponents.BLOCKED_PROJECT_VIEW_PANES) {
      return
    }
    super.addProjectPane(pane)
  }

  /** Each pane's nodes get Sherlock's view settings, under which trace bundles show as one node. */
  override fun getViewSettings(paneId: String): ViewSettings = SherlockViewSettings(this, paneId)
}
