// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: a modal dialog over the
// main window with the panel of createCenterPanel, an optional panel at the bottom left
// (createSouthAdditionalPanel) and OK and Cancel buttons.
package com.intellij.openapi.ui

import com.intellij.idea.MainWindow
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel
import javax.swing.SwingUtilities
import javax.swing.WindowConstants

/**
 * project and canBeParent are ignored: the dialog's owner is always the main window, if it was
 * created, where the platform places the dialog over the window of the given project.
 */
abstract class DialogWrapper(project: Project?, canBeParent: Boolean = true) {
  private var dialog: JDialog? = null
  private val okButton = JButton("OK").apply { addActionListener { doOKAction() } }
  private val cancelButton = JButton("Cancel").apply { addActionListener { doCancelAction() } }
  private var disposed = false

  /** Disposed with the dialog. */
  val disposable: Disposable = Disposer.newDisposable("DialogWrapper")

  var title: String = ""
    set(value) {
      field = value
      dialog?.title = value
    }

  /** The code the dialog was closed with: [OK_EXIT_CODE], [CANCEL_EXIT_CODE] or another. */
  var exitCode: Int = CANCEL_EXIT_CODE
    private set

  val isOK: Boolean
    get() = exitCode == OK_EXIT_CODE

  /** The dialog's window, once [init] made it. */
  val window: JDialog?
    get() = dialog

  protected abstract fun createCenterPanel(): JComponent?

  /** A panel at the bottom left, beside the buttons. */
  protected open fun createSouthAdditionalPanel(): JPanel? = null

  /** Makes the dialog's window with its panels; later calls do nothing. */
  protected open fun init() {
    if (dialog != null) return
    dialog =
      JDialog(MainWindow.getInstanceIfCreated(), title, true).apply {
        defaultCloseOperation = WindowConstants.DO_NOTHING_ON_CLOSE
        addWindowListener(object : WindowAdapter() {
          override fun windowClosing(e: WindowEvent) = doCancelAction()
        })
        contentPane.layout = BorderLayout()
        createCenterPanel()?.let { contentPane.add(it, BorderLayout.CENTER) }
        val south = JPanel(BorderLayout()).apply { border = BorderFactory.createEmptyBorder(4, 8, 8, 8) }
        // Takes the whole width left of the buttons, and no help button is added, unlike the
        // platform's dialog.
        createSouthAdditionalPanel()?.let { south.add(it, BorderLayout.CENTER) }
        south.add(JPanel(FlowLayout(FlowLayout.RIGHT, 8, 0)).apply { add(cancelButton); add(okButton) }, BorderLayout.EAST)
        contentPane.add(south, BorderLayout.SOUTH)
        rootPane.defaultButton = okButton
      }
  }

  fun setOKButtonText(text: String) {
    okButton.text = text
  }

  fun setOKActionEnabled(enabled: Boolean) {
    okButton.isEnabled = enabled
  }

  /** Shows the dialog and returns when it was closed (it is modal). */
  open fun show() {
    init()
    val window = dialog!!
    runOnEdt {
      window.pack()
      window.setLocationRelativeTo(window.owner)
      window.isVisible = true
    }
  }

  /** Shows the dialog; true when it was closed with OK. */
  fun showAndGet(): Boolean {
    show()
    return isOK
  }

  /** Closes the dialog with [exitCode] and disposes it. */
  fun close(exitCode: Int) {
    if (disposed) return
    this.exitCode = exitCode
    runOnEdt {
      dialog?.isVisible = false
      dialog?.dispose()
    }
    dispose()
  }

  /** Closes the dialog with [OK_EXIT_CODE] while OK is enabled. */
  protected open fun doOKAction() {
    if (okButton.isEnabled) close(OK_EXIT_CODE)
  }

  open fun doCancelAction() {
    close(CANCEL_EXIT_CODE)
  }

  protected open fun dispose() {
    if (disposed) return
    disposed = true
    Disposer.dispose(disposable)
  }

  private fun runOnEdt(block: () -> Unit) {
    if (SwingUtilities.isEventDispatchThread()) block() else SwingUtilities.invokeAndWait(block)
  }

  companion object {
    const val OK_EXIT_CODE = 0
    const val CANCEL_EXIT_CODE = 1
  }
}
