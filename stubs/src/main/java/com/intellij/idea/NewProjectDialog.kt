// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: File > New Project....
// The registered `directoryProjectGenerator`s (a list when there are several) and the settings step of
// the selected one: its own step when it is a CustomStepProjectGenerator, else the base step. The
// step's Create makes and opens the project.
package com.intellij.idea

import com.intellij.ide.util.projectWizard.AbstractNewProjectStep
import com.intellij.ide.util.projectWizard.CustomStepProjectGenerator
import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Disposer
import com.intellij.platform.DirectoryProjectGenerator
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.Frame
import javax.swing.BorderFactory
import javax.swing.JDialog
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.WindowConstants

class NewProjectDialog(owner: Frame?) : JDialog(owner, "New Project", true) {
  private val generators = EP_NAME.extensionList
  private val stepArea = JPanel(BorderLayout()).apply { border = BorderFactory.createEmptyBorder(12, 12, 12, 12) }
  private var step: ProjectSettingsStepBase<Any>? = null

  init {
    if (generators.size > 1) {
      val list = JList(generators.map { it.getName() }.toTypedArray()).apply {
        addListSelectionListener { if (selectedIndex >= 0) showStep(generators[selectedIndex]) }
      }
      contentPane.add(JScrollPane(list).apply { preferredSize = Dimension(200, 0) }, BorderLayout.WEST)
      list.selectedIndex = 0
    } else {
      generators.firstOrNull()?.let { showStep(it) }
    }
    contentPane.add(stepArea, BorderLayout.CENTER)
    defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
    addWindowListener(object : java.awt.event.WindowAdapter() {
      override fun windowClosed(e: java.awt.event.WindowEvent) {
        step?.let { Disposer.dispose(it) }
      }
    })
    size = Dimension(640, 320)
    setLocationRelativeTo(owner)
  }

  /** Whether any generator is registered. */
  val hasGenerators: Boolean
    get() = generators.isNotEmpty()

  private fun showStep(generator: DirectoryProjectGenerator<Any>) {
    step?.let { Disposer.dispose(it) }
    val callback = AbstractNewProjectStep.AbstractCallback<Any>()
    @Suppress("UNCHECKED_CAST")
    val newStep = (generator as? CustomStepProjectGenerator<Any>)?.createStep(generator, callback) ?: ProjectSettingsStepBase(generator, callback)
    step = newStep
    stepArea.removeAll()
    stepArea.add(newStep.createPanel(), BorderLayout.CENTER)
    stepArea.revalidate()
    stepArea.repaint()
  }

  companion object {
    val EP_NAME = ExtensionPointName<DirectoryProjectGenerator<Any>>("com.intellij.directoryProjectGenerator")
  }
}
