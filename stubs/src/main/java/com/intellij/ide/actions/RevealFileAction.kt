// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: shows a file in the
// desktop's file manager.
package com.intellij.ide.actions

import com.intellij.ide.DesktopOpener
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import java.awt.Desktop
import java.io.File

class RevealFileAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    e.getData(CommonDataKeys.VIRTUAL_FILE)?.let { openFile(File(it.path)) }
  }

  companion object {
    /** Whether the desktop has a file manager to show files in. */
    @JvmStatic
    fun isSupported(): Boolean =
      (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE_FILE_DIR)) ||
        System.getenv("PATH").orEmpty().split(File.pathSeparator).any { File(it, "xdg-open").canExecute() }

    /**
     * The name is fixed here; the platform's depends on the OS, such as Reveal in Finder on macOS.
     */
    @JvmStatic fun getActionName(): String = "Show in Files"

    /** Opens the directory holding [file] (with [file] selected where the desktop can). */
    @JvmStatic
    fun openFile(file: File) {
      val dir = if (file.isDirectory) file else file.absoluteFile.parentFile
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE_FILE_DIR)) {
        Desktop.getDesktop().browseFileDirectory(file.absoluteFile)
        return
      }
      DesktopOpener.open(dir.path) { Desktop.getDesktop().open(dir) }
    }
  }
}
