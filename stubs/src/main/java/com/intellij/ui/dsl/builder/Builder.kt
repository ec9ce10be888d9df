// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the Kotlin UI DSL.
// Each row is a label and its cells, one under another; a cell can have a comment under it and shows
// its validation error in red under that.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.intellij.ui.layout.ValidationInfoBuilder
import java.awt.Color
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingUtilities
import javax.swing.event.AncestorEvent
import javax.swing.event.AncestorListener
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

/** How a cell takes the width of its column. */
interface Align {
  companion object {
    /**
     * This fills across only, while the platform's FILL fills both ways.
     */
    @JvmField val FILL: Align = AlignX.FILL
  }
}

sealed class AlignX : Align {
  object LEFT : AlignX()

  object FILL : AlignX()
}

/** The rows stay at the top of the panel. */
fun panel(init: Panel.() -> Unit): DialogPanel =
  DialogPanel().also { dialogPanel ->
    val rows = Panel(dialogPanel).apply(init).rowCount
    dialogPanel.add(JPanel().apply { isOpaque = false }, constraints(0, rows, 1.0).apply { weighty = 1.0; gridwidth = 2 })
  }

class Panel internal constructor(private val dialogPanel: DialogPanel) {
  private var rows = 0

  internal val rowCount: Int
    get() = rows

  fun row(label: String = "", init: Row.() -> Unit): Row {
    val y = rows++
    val cells = JPanel(GridBagLayout()).apply { isOpaque = false }
    dialogPanel.add(JLabel(label), constraints(0, y, 0.0).apply { anchor = GridBagConstraints.NORTHWEST; insets = Insets(10, 8, 0, 8) })
    dialogPanel.add(cells, constraints(1, y, 1.0).apply { insets = Insets(6, 0, 0, 8) })
    return Row(dialogPanel, cells).apply(init)
  }
}

class Row internal constructor(private val dialogPanel: DialogPanel, private val cells: JPanel) {
  private var count = 0

  fun <T : JComponent> cell(component: T): Cell<T> = Cell(component, dialogPanel, cells, count++)

  fun textField(): Cell<JBTextField> = cell(JBTextField().apply { columns = 30 })

  fun textFieldWithBrowseButton(fileChooserDescriptor: FileChooserDescriptor): Cell<TextFieldWithBrowseButton> =
    cell(TextFieldWithBrowseButton().apply { addBrowseFolderListener(null, fileChooserDescriptor) })

  /** Grey text; [maxLineLength] is not kept (the text wraps at the panel's width). */
  fun comment(comment: String, maxLineLength: Int = 70): Cell<JEditorPane> = cell(commentPane(comment)).align(AlignX.FILL)
}

class Cell<T : JComponent> internal constructor(val component: T, private val dialogPanel: DialogPanel, private val cells: JPanel, private val x: Int) {
  private var fills = false
  private var extraRows = 0
  private val errorLabel = JLabel().apply { foreground = Color(0xC7222D); isVisible = false }

  init {
    place()
    cells.add(errorLabel, constraints(x, 2, 1.0))
  }

  private fun place() {
    cells.remove(component)
    cells.add(component, constraints(x, 0, if (fills) 1.0 else 0.0).apply { if (!fills) fill = GridBagConstraints.NONE })
    cells.revalidate()
  }

  fun align(align: Align): Cell<T> = apply {
    fills = align == AlignX.FILL
    place()
  }

  /** Grey text under the cell. */
  fun comment(comment: String?): Cell<T> = apply {
    // Only the first non-null comment shows here, while the platform's cell keeps the latest one.
    if (comment != null && extraRows++ == 0) cells.add(commentPane(comment), constraints(x, 1, 1.0))
  }

  /** The cell's component takes the focus when it is shown. */
  fun focused(): Cell<T> = apply {
    component.addAncestorListener(object : AncestorListener {
      override fun ancestorAdded(event: AncestorEvent) {
        SwingUtilities.invokeLater { textComponent(component)?.requestFocusInWindow() ?: component.requestFocusInWindow() }
      }

      override fun ancestorRemoved(event: AncestorEvent) {}

      override fun ancestorMoved(event: AncestorEvent) {}
    })
  }

  /** Runs [validation] after each change of the cell's text (once the change reached what the cell is bound to). */
  fun validationOnInput(validation: ValidationInfoBuilder.(T) -> ValidationInfo?): Cell<T> = apply {
    dialogPanel.addValidator(component, errorLabel) { ValidationInfoBuilder(component).validation(component) }
    textComponent(component)?.let { text -> onChange(text) { SwingUtilities.invokeLater { dialogPanel.runValidator(component) } } }
  }
}

/** Keeps the text and [property] equal, both ways. */
fun <T : JTextComponent> Cell<T>.bindText(property: GraphProperty<String>): Cell<T> = apply { bind(component, property) }

@JvmName("bindBrowseText")
fun Cell<TextFieldWithBrowseButton>.bindText(property: GraphProperty<String>): Cell<TextFieldWithBrowseButton> = apply {
  bind(component.textField, property)
}

private fun bind(text: JTextComponent, property: GraphProperty<String>) {
  text.text = property.get()
  onChange(text) { property.set(text.text) }
  property.afterChange { if (text.text != it) text.text = it }
}

private fun onChange(text: JTextComponent, listener: () -> Unit) {
  text.document.addDocumentListener(object : DocumentListener {
    override fun insertUpdate(e: DocumentEvent) = listener()

    override fun removeUpdate(e: DocumentEvent) = listener()

    override fun changedUpdate(e: DocumentEvent) = listener()
  })
}

private fun textComponent(component: JComponent): JTextComponent? =
  component as? JTextComponent ?: (component as? TextFieldWithBrowseButton)?.textField

private fun commentPane(text: String) =
  JEditorPane("text/plain", text).apply {
    isEditable = false
    isOpaque = false
    foreground = Color(0x6C707E)
    font = JLabel().font.deriveFont(JLabel().font.size2D - 1f)
  }

private fun constraints(x: Int, y: Int, weight: Double) =
  GridBagConstraints().apply {
    gridx = x
    gridy = y
    weightx = weight
    fill = GridBagConstraints.HORIZONTAL
    anchor = GridBagConstraints.WEST
  }
