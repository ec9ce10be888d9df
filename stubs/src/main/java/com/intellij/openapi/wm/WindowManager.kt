// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the host's windows.
package com.intellij.openapi.wm

import com.intellij.idea.MainWindow
import com.intellij.openapi.project.Project
import javax.swing.JFrame

class WindowManager private constructor() {
  /** The frame showing [project]: the host's one main window, when that project is open in it. */
  fun getFrame(project: Project?): JFrame? = MainWindow.getInstanceIfCreated()?.takeIf { project == null || it.project == project }

  companion object {
    private val instance = WindowManager()

    @JvmStatic fun getInstance(): WindowManager = instance
  }
}
