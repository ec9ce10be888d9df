// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: notifications, shown
// in the notification area at the bottom of the host's main window (logged when there is no window).
package com.intellij.notification

import com.intellij.ide.plugins.PluginXml
import com.intellij.idea.MainWindow
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.Project
import java.util.logging.Level
import java.util.logging.Logger
import javax.swing.SwingUtilities

enum class NotificationType {
  IDE_UPDATE,
  INFORMATION,
  WARNING,
  ERROR,
}

enum class NotificationDisplayType {
  NONE,
  BALLOON,
  STICKY_BALLOON,
  TOOL_WINDOW,
}

class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
  private val actionList = mutableListOf<AnAction>()

  val actions: List<AnAction>
    get() = actionList.toList()

  @Volatile
  var isExpired: Boolean = false
    private set

  private val expireListeners = mutableListOf<() -> Unit>()

  /** Adds a link under the text; it runs [action]. */
  fun addAction(action: AnAction): Notification = apply { actionList += action }

  /** Shows the notification (in the main window's notification area; logged and kept for the window when it is not open yet). */
  fun notify(project: Project?) {
    val window = MainWindow.getInstanceIfCreated()
    if (window == null) {
      val level = if (type == NotificationType.ERROR) Level.WARNING else Level.INFO
      Logger.getLogger(Notification::class.java.name).log(level, "[$groupId] $title: $content")
      synchronized(pending) { pending += this to project }
      return
    }
    SwingUtilities.invokeLater { window.showNotification(this, project) }
  }

  /** Hides the notification. */
  fun expire() {
    if (isExpired) return
    isExpired = true
    // Here expiring only sets the flag and runs the listeners; the platform's expire also takes
    // the notification off the screen by itself.
    synchronized(expireListeners) { expireListeners.toList() }.forEach { it() }
  }

  fun whenExpired(listener: () -> Unit) {
    synchronized(expireListeners) { expireListeners += listener }
  }

  companion object {
    private val pending = mutableListOf<Pair<Notification, Project?>>()

    /** The notifications sent before the main window opened, with their projects; the list is emptied. */
    fun takePending(): List<Pair<Notification, Project?>> = synchronized(pending) { pending.toList().also { pending.clear() } }
  }

  /** Runs [action] as if its link was clicked. */
  fun runAction(action: AnAction, project: Project?) {
    val event = AnActionEvent(project, Presentation((action as? NotificationAction)?.text ?: ""), emptyMap())
    if (action is NotificationAction) action.actionPerformed(event, this) else action.actionPerformed(event)
  }
}

/** An action shown as a link in a notification. */
abstract class NotificationAction(val text: String) : AnAction() {
  abstract fun actionPerformed(e: AnActionEvent, notification: Notification)

  /**
   * Empty in this stub, so performing the action the usual way does nothing; the platform's
   * version passes the notification found in the event's data on to the two-argument
   * actionPerformed.
   */
  override fun actionPerformed(e: AnActionEvent) {}

  companion object {
    /** Runs [action], then hides the notification. */
    @JvmStatic
    fun createSimpleExpiring(text: String, action: Runnable): NotificationAction =
      object : NotificationAction(text) {
        override fun actionPerformed(e: AnActionEvent, notification: Notification) {
          notification.expire()
          action.run()
        }
      }
  }
}

/** A `notificationGroup` extension. */
class NotificationGroup(val displayId: String, val displayType: NotificationDisplayType) {
  fun createNotification(title: String, content: String, type: NotificationType): Notification =
    Notification(displayId, title, content, type)

  fun createNotification(content: String, type: NotificationType): Notification = Notification(displayId, "", content, type)
}

class NotificationGroupManager private constructor() {
  private val groups: Map<String, NotificationGroup> by lazy {
    runCatching { PluginXml.load() }.getOrNull()?.extensions("notificationGroup").orEmpty().mapNotNull { attributes ->
      val id = attributes["id"] ?: return@mapNotNull null
      val type = attributes["displayType"]?.let { runCatching { NotificationDisplayType.valueOf(it) }.getOrNull() } ?: NotificationDisplayType.BALLOON
      id to NotificationGroup(id, type)
    }.toMap()
  }

  /** The group registered in plugin.xml with [groupId], or null. */
  fun getNotificationGroup(groupId: String): NotificationGroup? = groups[groupId]

  companion object {
    private val instance = NotificationGroupManager()

    @JvmStatic fun getInstance(): NotificationGroupManager = instance
  }
}
