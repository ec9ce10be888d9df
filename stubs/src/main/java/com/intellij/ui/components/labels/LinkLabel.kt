// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: a label drawn as a link.
package com.intellij.ui.components.labels

import java.awt.Color
import java.awt.Cursor
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JLabel

fun interface LinkListener<T> {
  fun linkSelected(source: LinkLabel<T>, linkData: T?)
}

/** A click runs [listener] with [linkData]. */
open class LinkLabel<T>(text: String, icon: Icon?, private val listener: LinkListener<T>?, private val linkData: T? = null) : JLabel(text, icon, LEADING) {
  init {
    foreground = Color(0x2470B3)
    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) = doClick()
    })
  }

  fun doClick() {
    listener?.linkSelected(this, linkData)
  }
}
