// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the editor tabs of
// the host's main window, with an optional right split, and the plain text editor the host opens for
// files no registered provider accepts.
package com.intellij.idea

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSplitPane
import javax.swing.JTabbedPane

/** Tabs of open editors; a right split appears when a file is opened in it and goes when its last tab closes. */
internal class EditorArea(welcome: JComponent, private val onSelected: (FileEditor?) -> Unit) : JPanel(BorderLayout()) {
  private class OpenEditor(val file: VirtualFile, val editor: FileEditor, val pane: JTabbedPane)

  private val left = tabbedPane()
  private var right: JTabbedPane? = null
  private var active: JTabbedPane = left
  private val open = mutableListOf<OpenEditor>()

  init {
    left.addTab("Welcome", welcome)
    add(left, BorderLayout.CENTER)
  }

  private fun tabbedPane(): JTabbedPane =
    JTabbedPane().apply {
      val pane = this
      addChangeListener {
        active = pane
        onSelected(editorOf(pane.selectedComponent))
      }
      addMouseListener(object : MouseAdapter() {
        override fun mousePressed(e: MouseEvent) {
          active = pane
        }
      })
    }

  private fun rightPane(): JTabbedPane =
    right ?: tabbedPane().also { pane ->
      right = pane
      remove(left)
      add(JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, pane).apply { resizeWeight = 0.5 }, BorderLayout.CENTER)
      revalidate()
    }

  /** Selects the tab of [file] in the chosen pane, or adds a tab with the editor [create] makes (null: none). */
  fun open(file: VirtualFile, rightSplit: Boolean, create: () -> FileEditor?): FileEditor? {
    val pane = if (rightSplit) rightPane() else left
    open.firstOrNull { it.file == file && it.pane === pane }?.let {
      pane.selectedComponent = it.editor.getComponent()
      active = pane
      return it.editor
    }
    val editor = create() ?: return null
    val entry = OpenEditor(file, editor, pane)
    open += entry
    pane.addTab(editor.getName(), editor.getComponent())
    pane.setTabComponentAt(pane.tabCount - 1, tabHeader(editor.getName()) { close(entry) })
    pane.selectedIndex = pane.tabCount - 1
    active = pane
    return editor
  }

  private fun tabHeader(title: String, onClose: () -> Unit): JComponent =
    JPanel(FlowLayout(FlowLayout.LEFT, 4, 0)).apply {
      isOpaque = false
      add(JLabel(title))
      add(
        JButton("\u00D7").apply {
          toolTipText = "Close"
          border = BorderFactory.createEmptyBorder(0, 2, 0, 2)
          isContentAreaFilled = false
          isFocusable = false
          addActionListener { onClose() }
        }
      )
    }

  private fun close(entry: OpenEditor) {
    entry.pane.remove(entry.editor.getComponent())
    open.remove(entry)
    Disposer.dispose(entry.editor)
    val rightPane = right
    if (rightPane != null && rightPane.tabCount == 0) {
      removeAll()
      add(left, BorderLayout.CENTER)
      right = null
      active = left
      revalidate()
      repaint()
    }
  }

  /** Closes every editor (when another project opens). */
  fun closeAll() {
    open.toList().forEach { close(it) }
  }

  /** The editor of the selected tab in the pane used last. */
  val selectedEditor: FileEditor?
    get() = editorOf(active.selectedComponent) ?: editorOf(left.selectedComponent)

  /** The editors of the selected tabs of both panes. */
  val selectedEditors: List<FileEditor>
    get() = listOfNotNull(left, right).mapNotNull { editorOf(it.selectedComponent) }

  val allEditors: List<FileEditor>
    get() = open.map { it.editor }

  private fun editorOf(component: java.awt.Component?): FileEditor? =
    component?.let { c -> open.firstOrNull { it.editor.getComponent() === c }?.editor }
}

/** The host's editor for a text file: its text, read-only, with line numbers. */
internal class TextFileEditor private constructor(override val file: VirtualFile, val editor: Editor) : FileEditor {
  override fun getComponent(): JComponent = editor.component

  override fun getName(): String = file.name

  override fun dispose() = EditorFactory.getInstance().releaseEditor(editor)

  companion object {
    /** Null when [file] has no text (a directory or a binary file). */
    fun create(project: Project, file: VirtualFile): TextFileEditor? {
      val document = FileDocumentManager.getInstance().getDocument(file) ?: return null
      val editor = EditorFactory.getInstance().createEditor(document, project, EditorKind.MAIN_EDITOR)
      editor.settings.isLineNumbersShown = true
      return TextFileEditor(file, editor)
    }
  }
}
