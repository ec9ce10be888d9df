// Stand-in for the Perfetto trace viewer, which is not rebuilt here (see PerfettoView).
package com.android.tools.sherlock.common.system.views.perfetto.trace

import com.android.tools.sherlock.common.system.perfetto.models.state.PerfettoTraceState
import com.android.tools.sherlock.common.system.perfetto.models.state.TraceEvent
import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent

/**
 * A loaded trace, drawn plainly: one row a track with its slices as boxes on a common time axis. Clicking
 * a slice selects it in [state]; hovering shows its name and times.
 */
class TraceComponent(val state: PerfettoTraceState, private val title: String, private val tracks: List<Pair<String, List<TraceEvent>>>) :
  JComponent() {
  private val rowHeight = 22
  private val labelWidth = 160
  private val top = 28

  init {
    preferredSize = Dimension(600, top + rowHeight * tracks.size.coerceAtLeast(1) + 24)
    val mouse =
      object : MouseAdapter() {
        override fun mouseClicked(e: MouseEvent) {
          state.selectEvent(eventAt(e.x, e.y))
          repaint()
        }

        override fun mouseMoved(e: MouseEvent) {
          toolTipText = eventAt(e.x, e.y)?.let { "${it.name}: ${it.startNs} ns, ${it.durationNs} ns" }
        }
      }
    addMouseListener(mouse)
    addMouseMotionListener(mouse)
    state.onVisibleTimeChanged = ::repaint
  }

  private fun x(ns: Long): Int {
    val visible = state.visibleTime
    return labelWidth + ((ns - visible.startNs).toDouble() / visible.durationNs.coerceAtLeast(1) * (width - labelWidth - 8)).toInt()
  }

  private fun eventAt(px: Int, py: Int): TraceEvent? {
    val row = (py - top) / rowHeight
    if (py < top || row !in tracks.indices) return null
    return tracks[row].second.lastOrNull { px in x(it.startNs)..maxOf(x(it.startNs + it.durationNs), x(it.startNs) + 2) }
  }

  override fun paintComponent(g: Graphics) {
    val g2 = g as Graphics2D
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
    g2.color = background ?: Color.WHITE
    g2.fillRect(0, 0, width, height)
    g2.color = foreground ?: Color.BLACK
    g2.drawString("$title  (${state.visibleTime.durationNs / 1000} of ${(state.traceEndNs - state.traceStartNs) / 1000} µs)", 8, 18)
    if (tracks.isEmpty()) g2.drawString("No GPU slices in this trace", 8, top + 16)
    val selected = state.selectedEvent
    tracks.forEachIndexed { row, (name, events) ->
      val y = top + row * rowHeight
      g2.color = foreground ?: Color.BLACK
      g2.drawString(name, 8, y + 15)
      val clip = g2.clip
      g2.clipRect(labelWidth, 0, width - labelWidth, height)
      for (event in events) {
        val x0 = x(event.startNs)
        val w = maxOf(x(event.startNs + event.durationNs) - x0, 2)
        g2.color = if (event == selected) Color(0xE0, 0x8A, 0x00) else Color(0x4A, 0x86, 0xC8)
        g2.fillRect(x0, y + 3, w, rowHeight - 6)
        if (w > 40) {
          g2.color = Color.WHITE
          g2.drawString(event.name, x0 + 3, y + 15)
        }
      }
      g2.clip = clip
    }
  }
}
