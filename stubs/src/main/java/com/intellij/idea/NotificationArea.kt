// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the notification area
// at the bottom of the host's main window (in place of the IDE's balloons and notification log).
package com.intellij.idea

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Cursor
import java.awt.FlowLayout
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingUtilities

/** Shows the latest notifications, newest at the bottom; each stays until closed or expired. */
internal class NotificationArea : JPanel() {
  private val maxShown = 4

  init {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
  }

  fun show(notification: Notification, project: Project?) {
    if (notification.isExpired) return
    val row = JPanel(BorderLayout(8, 0))
    val stripe =
      when (notification.type) {
        NotificationType.ERROR -> Color(0xDB3B4B)
        NotificationType.WARNING -> Color(0xE6A23C)
        else -> Color(0x3574F0)
      }
    row.border =
      BorderFactory.createCompoundBorder(
        BorderFactory.createMatteBorder(1, 4, 0, 0, stripe),
        BorderFactory.createEmptyBorder(4, 8, 4, 4),
      )
    val title = escape(notification.title)
    val content = escape(notification.content)
    row.add(JLabel("<html>${if (title.isNotEmpty()) "<b>$title</b>&nbsp;&nbsp;" else ""}$content</html>"), BorderLayout.CENTER)
    val buttons = JPanel(FlowLayout(FlowLayout.RIGHT, 6, 0))
    for (action in notification.actions) {
      val text = (action as? com.intellij.notification.NotificationAction)?.text ?: action.javaClass.simpleName
      buttons.add(link(text) { notification.runAction(action, project) })
    }
    buttons.add(link("\u00D7") { notification.expire() })
    row.add(buttons, BorderLayout.EAST)
    notification.whenExpired { SwingUtilities.invokeLater { remove(row); refresh() } }
    add(row)
    // Rows beyond four are removed without expiring their notifications, whereas the IntelliJ
    // Platform keeps past notifications in its notification log.
    while (componentCount > maxShown) remove(0)
    refresh()
  }

  private fun refresh() {
    revalidate()
    repaint()
  }

  private fun link(text: String, onClick: () -> Unit) =
    JButton("<html><a href=''>${escape(text)}</a></html>").apply {
      isBorderPainted = false
      isContentAreaFilled = false
      isFocusable = false
      border = BorderFactory.createEmptyBorder()
      cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
      addActionListener { onClick() }
    }

  private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>")
}
