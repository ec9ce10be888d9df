// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.openapi.actionSystem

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

class DataKey<T>(val name: String)

object CommonDataKeys {
  @JvmField val VIRTUAL_FILE = DataKey<VirtualFile>("virtualFile")
}

/** What an action sees when it is updated or performed: the project, its presentation and the window's data. */
class AnActionEvent(val project: Project?, val presentation: Presentation, private val data: Map<DataKey<*>, Any?>) {
  @Suppress("UNCHECKED_CAST") fun <T> getData(key: DataKey<T>): T? = data[key] as T?
}

/** An action registered in plugin.xml; the host shows it as a menu item. */
abstract class AnAction {
  abstract fun actionPerformed(e: AnActionEvent)

  open fun update(e: AnActionEvent) {}

  /** The thread [update] wants; the host updates actions on the UI thread when their menu opens. */
  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}

enum class ActionUpdateThread {
  BGT,
  EDT,
}
