// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: opens projects in the host's main window.
package com.intellij.ide.impl

import com.intellij.idea.MainWindow
import com.intellij.openapi.project.Project
import java.nio.file.Path
import javax.swing.SwingUtilities

object ProjectUtil {
  /** Opens the directory [path] as the project of the main window. */
  @JvmStatic
  fun openOrImport(path: Path): Project? = onEdt { MainWindow.getInstance().openProject(path.toFile()) }

  /**
   * focusProjectWindow ignores project and raises the single main window; the platform focuses the
   * given project's frame.
   */
  @JvmStatic
  fun focusProjectWindow(project: Project?, stealFocus: Boolean) {
    onEdt {
      MainWindow.getInstance().apply {
        isVisible = true
        toFront()
        if (stealFocus) requestFocus()
      }
    }
  }

  internal fun <T> onEdt(block: () -> T): T {
    if (SwingUtilities.isEventDispatchThread()) return block()
    var result: Result<T>? = null
    SwingUtilities.invokeAndWait { result = runCatching(block) }
    return result!!.getOrThrow()
  }
}
