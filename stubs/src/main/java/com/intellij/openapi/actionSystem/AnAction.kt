// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class Presentation(var text: String) {
  var isEnabled = true
  var isVisible = true

  fun setEnabledAndVisible(value: Boolean) {
    isEnabled = value
    isVisible = value
  }
}

class DataKey<T>(val name: String) {
  /** The value [dataContext] holds for this key. */
  @Suppress("UNCHECKED_CAST") fun getData(dataContext: DataContext): T? = dataContext.getData(name) as T?
}

object CommonDataKeys {
  @JvmField val VIRTUAL_FILE = DataKey<VirtualFile>("virtualFile")
}

object PlatformDataKeys {
  /** The editor selected in the window. */
  @JvmField val FILE_EDITOR = DataKey<FileEditor>("fileEditor")
}

/** What an action sees when it is updated or performed: the project, its presentation and the window's data. */
class AnActionEvent(val project: Project?, val presentation: Presentation, private val data: Map<DataKey<*>, Any?>) {
  @Suppress("UNCHECKED_CAST") fun <T> getData(key: DataKey<T>): T? = data[key] as T?
}

/** An action registered in plugin.xml; the host shows it as a menu item. */
abstract class AnAction {
  abstract fun actionPerformed(e: AnActionEvent)

  open fun update(e: AnActionEvent) {}

  /** Whether the action works while indexes are built (the host builds none). */
  open fun isDumbAware(): Boolean = this is com.intellij.openapi.project.DumbAware

  /** The thread [update] wants; the host updates actions on the UI thread when their menu opens. */
  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}

enum class ActionUpdateThread {
  BGT,
  EDT,
}
