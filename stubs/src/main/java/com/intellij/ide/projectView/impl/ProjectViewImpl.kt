// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the project view
// service with its panes (Project: the project's files; Packages: its directories) and the setting
// "Show Excluded Files" of each pane.
package com.intellij.ide.projectView.impl

import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project

open class ProjectViewImpl(val project: Project) : ProjectView() {
  private val panes = LinkedHashMap<String, AbstractProjectViewPane>()
  private val showExcluded = HashMap<String, Boolean>()
  private var setUp = false

  /** Adds the platform's panes, once. */
  fun setupImpl() {
    if (setUp) return
    setUp = true
    addProjectPane(ProjectViewPane(project))
    addProjectPane(PackageViewPane(project))
  }

  open fun addProjectPane(pane: AbstractProjectViewPane) {
    panes[pane.id] = pane
  }

  val panesList: List<AbstractProjectViewPane>
    get() = panes.values.toList()

  /** On by default. */
  open fun isShowExcludedFiles(paneId: String): Boolean = showExcluded[paneId] ?: true

  fun setShowExcludedFiles(paneId: String, show: Boolean) {
    showExcluded[paneId] = show
  }

  /** The settings the pane [paneId] passes to its nodes and the tree structure providers. */
  open fun getViewSettings(paneId: String): ViewSettings =
    object : ViewSettings {
      override val isShowExcludedFiles: Boolean
        get() = this@ProjectViewImpl.isShowExcludedFiles(paneId)
    }
}

abstract class AbstractProjectViewPane(val project: Project) {
  abstract val id: String

  abstract val title: String

  /** Whether the pane shows files, or only directories. */
  open val showsFiles: Boolean
    get() = true
}

class ProjectViewPane(project: Project) : AbstractProjectViewPane(project) {
  override val id = "ProjectPane"
  override val title = "Project"
}

class PackageViewPane(project: Project) : AbstractProjectViewPane(project) {
  override val id = "PackagesPane"
  override val title = "Packages"
  /**
   * The platform's Packages pane lists packages with their classes and files; this one shows
   * directories only.
   */
  override val showsFiles = false
}
