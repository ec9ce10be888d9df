// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the settings step of
// the New Project dialog. The base step asks for the project's location; Create checks the step and
// hands it to the callback, which makes the project.
package com.intellij.ide.util.projectWizard

import com.intellij.ide.GeneralLocalSettings
import com.intellij.ide.impl.ProjectUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.NotNullLazyValue
import com.intellij.openapi.util.io.OSAgnosticPathUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.platform.DirectoryProjectGenerator
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.io.File
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingUtilities

open class ProjectSettingsStepBase<T>(
  protected val myProjectGenerator: DirectoryProjectGenerator<T>,
  protected val myCallback: AbstractNewProjectStep.AbstractCallback<T>,
) : Disposable {
  /** The first of `untitled`, `untitled1`, ... that does not exist in the default project directory (else `~/IdeaProjects`). */
  protected val myProjectDirectory: NotNullLazyValue<File> =
    NotNullLazyValue.lazy {
      val base = GeneralLocalSettings.getInstance().defaultProjectDirectory.ifEmpty { File(System.getProperty("user.home"), "IdeaProjects").path }
      generateSequence(0) { it + 1 }.map { File(base, if (it == 0) "untitled" else "untitled$it") }.first { !it.exists() }
    }

  protected lateinit var myLocationField: TextFieldWithBrowseButton

  protected val myCreateButton = JButton("Create")

  val projectGenerator: DirectoryProjectGenerator<T>
    get() = myProjectGenerator

  init {
    myCreateButton.addActionListener {
      if (checkValid()) {
        SwingUtilities.getWindowAncestor(myCreateButton)?.dispose()
        myCallback.consume(this)
      }
    }
  }

  /** The step: its content above the Create button. */
  fun createPanel(): JPanel =
    JPanel(BorderLayout()).apply {
      add(createAndFillContentPanel(), BorderLayout.NORTH)
      add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply { add(myCreateButton) }, BorderLayout.SOUTH)
    }

  protected open fun createAndFillContentPanel(): JPanel = createContentPanelWithAdvancedSettingsPanel()

  /** The base panel (the generator has no advanced settings in the host). */
  protected fun createContentPanelWithAdvancedSettingsPanel(): JPanel = createBasePanel()

  protected open fun createBasePanel(): JPanel {
    myLocationField = TextFieldWithBrowseButton().apply { text = myProjectDirectory.get().path }
    return JPanel(BorderLayout(8, 0)).apply {
      add(JLabel("Location:"), BorderLayout.WEST)
      add(myLocationField, BorderLayout.CENTER)
    }
  }

  open fun getProjectLocation(): String = OSAgnosticPathUtil.expandUserHome(myLocationField.text.trim())

  /** Whether Create may make the project. */
  open fun checkValid(): Boolean = myLocationField.text.isNotBlank()

  override fun dispose() {}
}

object AbstractNewProjectStep {
  /** Makes the project of a step: its directory, opened in the main window, filled by the generator. */
  open class AbstractCallback<T> {
    open fun consume(step: ProjectSettingsStepBase<T>) {
      val location = File(step.getProjectLocation()).absoluteFile.apply { mkdirs() }
      val project = ProjectUtil.openOrImport(location.toPath()) ?: return
      val baseDir = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(location) ?: return
      // This stub passes a bare Any as the generator's settings; the platform passes the settings
      // the step collected.
      @Suppress("UNCHECKED_CAST") step.projectGenerator.generateProject(project, baseDir, Any() as T)
      LocalFileSystem.refresh(false)
    }
  }
}

/** A generator with a settings step of its own. */
interface CustomStepProjectGenerator<T> {
  fun createStep(projectGenerator: DirectoryProjectGenerator<T>, callback: AbstractNewProjectStep.AbstractCallback<T>): ProjectSettingsStepBase<T>
}
