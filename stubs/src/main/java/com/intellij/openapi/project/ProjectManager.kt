// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the host's one open project.
package com.intellij.openapi.project

import com.intellij.idea.MainWindow

class ProjectManager private constructor() {
  /** The project open in the main window, if any. */
  val openProjects: Array<Project>
    get() = listOfNotNull(MainWindow.getInstanceIfCreated()?.project).toTypedArray()

  companion object {
    private val instance = ProjectManager()

    @JvmStatic fun getInstance(): ProjectManager = instance
  }
}
