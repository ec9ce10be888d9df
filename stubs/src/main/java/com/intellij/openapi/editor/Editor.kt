// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: a plain read-only
// text view in place of the IDE's editor (a JTextArea in a scroll pane, with a line-number gutter).
package com.intellij.openapi.editor

import com.intellij.openapi.project.Project
import java.awt.Color
import java.awt.Dimension
import java.awt.Font
import java.awt.Graphics
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.UIManager
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.DefaultHighlighter

/** The text of a file or of a light file. */
interface Document {
  val text: String

  val lineCount: Int
    get() = text.count { it == '\n' } + if (text.isEmpty() || text.endsWith('\n')) 0 else 1

  val isWritable: Boolean
}

/**
 * The text is fixed once made: unlike the platform's document, this one has no way to insert,
 * delete or replace text, whatever isWritable says.
 */
internal class DocumentImpl(override val text: String, override val isWritable: Boolean) : Document

enum class EditorKind {
  UNTYPED,
  MAIN_EDITOR,
  CONSOLE,
  PREVIEW,
  DIFF,
}

/** The view options; changing one updates the editor's component. */
class EditorSettings internal constructor(private val onChange: () -> Unit) {
  var isLineNumbersShown: Boolean = false
    set(value) {
      field = value
      onChange()
    }

  var isCaretRowShown: Boolean = false
    set(value) {
      field = value
      onChange()
    }

  /** Kept only: the plain view does not fold. */
  var isFoldingOutlineShown: Boolean = false

  /** Kept only: the plain view does not fold. */
  var isAutoCodeFoldingEnabled: Boolean = false

  var isUseSoftWraps: Boolean = false
    set(value) {
      field = value
      onChange()
    }
}

interface Editor {
  val document: Document
  val project: Project?
  val editorKind: EditorKind
  val settings: EditorSettings

  /** The editor's Swing component: the scroll pane around the text. */
  val component: JComponent

  /** The text area itself. */
  val contentComponent: JComponent

  val isDisposed: Boolean
}

internal class EditorImpl(override val document: Document, override val project: Project?, override val editorKind: EditorKind) : Editor {
  private val textArea =
    JTextArea(document.text).apply {
      // Every editor here is read-only, even over a writable document, where the platform's editor
      // lets the user type into a writable one.
      isEditable = false
      font = Font(Font.MONOSPACED, Font.PLAIN, 13)
      caretPosition = 0
      // Keep the caret visible in a read-only area so the caret row can be followed.
      caret.isVisible = true
    }
  private val scrollPane = JScrollPane(textArea)
  private val caretRow = CaretRowPainter(textArea)
  override var isDisposed = false
    private set

  override val settings: EditorSettings = EditorSettings { applySettings() }

  override val component: JComponent
    get() = scrollPane

  override val contentComponent: JComponent
    get() = textArea

  private fun applySettings() {
    scrollPane.setRowHeaderView(if (settings.isLineNumbersShown) LineNumbers(textArea) else null)
    caretRow.enabled = settings.isCaretRowShown
    textArea.lineWrap = settings.isUseSoftWraps
    textArea.wrapStyleWord = settings.isUseSoftWraps
    scrollPane.revalidate()
    scrollPane.repaint()
  }

  /**
   * Only marks the editor disposed and leaves its Swing components as they are, where the
   * platform's releaseEditor disposes the editor and frees what it holds.
   */
  fun release() {
    isDisposed = true
  }
}

/** The line numbers beside a text area, right-aligned in a grey gutter. */
private class LineNumbers(private val textArea: JTextArea) : JComponent() {
  init {
    font = textArea.font
    textArea.document.addDocumentListener(object : DocumentListener {
      override fun insertUpdate(e: DocumentEvent) = changed()

      override fun removeUpdate(e: DocumentEvent) = changed()

      override fun changedUpdate(e: DocumentEvent) = changed()
    })
  }

  private fun changed() {
    revalidate()
    repaint()
  }

  override fun getPreferredSize(): Dimension {
    val digits = textArea.lineCount.toString().length.coerceAtLeast(2)
    return Dimension(getFontMetrics(font).charWidth('0') * digits + 16, textArea.preferredSize.height)
  }

  override fun paintComponent(g: Graphics) {
    g.color = UIManager.getColor("Panel.background") ?: Color(0xF2F2F2)
    g.fillRect(0, 0, width, height)
    g.color = Color.GRAY
    g.font = font
    val metrics = g.getFontMetrics(font)
    val lineHeight = metrics.height
    val insetTop = textArea.insets.top
    val clip = g.clipBounds
    val first = ((clip.y - insetTop) / lineHeight).coerceAtLeast(0)
    val last = ((clip.y + clip.height - insetTop) / lineHeight + 1).coerceAtMost(textArea.lineCount - 1)
    for (line in first..last) {
      val label = (line + 1).toString()
      val y = insetTop + line * lineHeight + metrics.ascent
      g.drawString(label, width - 8 - metrics.stringWidth(label), y)
    }
  }
}

/** Highlights the line the caret is on while enabled. */
private class CaretRowPainter(private val textArea: JTextArea) {
  private val painter = DefaultHighlighter.DefaultHighlightPainter(Color(0xFFFAE3))
  private var tag: Any? = null

  var enabled = false
    set(value) {
      field = value
      update()
    }

  init {
    textArea.addCaretListener { update() }
  }

  private fun update() {
    tag?.let { textArea.highlighter.removeHighlight(it) }
    tag = null
    if (!enabled) return
    val line = textArea.getLineOfOffset(textArea.caretPosition)
    val start = textArea.getLineStartOffset(line)
    val end = textArea.getLineEndOffset(line)
    tag = textArea.highlighter.addHighlight(start, end, painter)
  }
}

/** Creates and releases editors. */
class EditorFactory private constructor() {
  private val editors = mutableListOf<EditorImpl>()

  fun createEditor(document: Document, project: Project?, kind: EditorKind): Editor =
    EditorImpl(document, project, kind).also { synchronized(editors) { editors += it } }

  fun releaseEditor(editor: Editor) {
    (editor as? EditorImpl)?.release()
    synchronized(editors) { editors.remove(editor) }
  }

  companion object {
    private val instance = EditorFactory()

    @JvmStatic fun getInstance(): EditorFactory = instance
  }
}
