/*
 * Tests the New Project step of the registered directory project generator through its real Swing
 * panel. Before each test, an application is started from the plugin's service list and the
 * default project directory is pointed at a temporary directory. The generator named in plugin.xml
 * is then created by class name and asked for its step and panel. A callback stands in for the
 * host: it makes the directory and the project, then lets the generator fill it, and records the
 * project in created. The tests type into fields on the UI thread and read the button, labels and
 * hint that validation updates.
 */
package com.android.tools.apa.newproject

import com.intellij.ide.GeneralLocalSettings
import com.intellij.ide.plugins.PluginXml
import com.intellij.idea.Main
import com.intellij.ide.util.projectWizard.AbstractNewProjectStep
import com.intellij.ide.util.projectWizard.CustomStepProjectGenerator
import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.DirectoryProjectGenerator
import java.awt.Component
import java.awt.Container
import java.io.File
import java.nio.file.Files
import javax.swing.JButton
import javax.swing.JEditorPane
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.SwingUtilities
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test

/** File > New Project: the registered generator's step, its validation, and Create. */
class ApaProjectSpecificSettingsStepTest {
  /**
   * A new temporary directory for each test instance; it becomes the default project location and
   * is deleted after each test.
   */
  private val projectsDir = Files.createTempDirectory("apa-projects").toFile()
  /**
   * Set only by the callback, so it stays null when Create does not reach it.
   */
  private var created: Project? = null

  /** Makes the project as the host does: its directory, the project, then the generator fills it. */
  private val callback =
    object : AbstractNewProjectStep.AbstractCallback<Any>() {
      override fun consume(step: ProjectSettingsStepBase<Any>) {
        // The directory is created before the project exists, as the host would.
        val dir = File(step.getProjectLocation()).apply { mkdirs() }
        // The project is recorded before generateProject runs, so the directory check in the test
        // sees what the generator left there.
        created = Project(dir.path, emptyMap()).also { step.projectGenerator.generateProject(it, VirtualFile(dir), Any()) }
      }
    }

  private lateinit var step: ProjectSettingsStepBase<Any>
  private lateinit var panel: JPanel

  @Before
  fun openStep() {
    // Loads plugin.xml, which gives both the service list and the generator's registration.
    val plugin = PluginXml.load()
    ApplicationManager.setApplication(Application(plugin.services("applicationService"), plugin))
    // Must be set before the step is built, so the location field starts at projectsDir.
    GeneralLocalSettings.getInstance().defaultProjectDirectory = projectsDir.path
    @Suppress("UNCHECKED_CAST")
    val generator = Main.newInstance(plugin.extensions("directoryProjectGenerator").single().getValue("implementation")) as DirectoryProjectGenerator<Any>
    // Fails with ClassCastException if the registered generator does not supply its own step.
    step = (generator as CustomStepProjectGenerator<Any>).createStep(generator, callback)
    panel = step.createPanel()
  }

  @After
  fun deleteProjects() {
    projectsDir.deleteRecursively()
  }

  /**
   * Walks the component tree depth first, parent before children, so field order in the list
   * follows layout nesting.
   */
  private fun tree(component: Component): List<Component> =
    listOf(component) + ((component as? Container)?.components?.flatMap { tree(it) } ?: emptyList())

  /**
   * The destructuring in the tests relies on this order: the name field comes before the location
   * field.
   */
  private inline fun <reified T : Component> all(component: Component): List<T> = tree(component).filterIsInstance<T>()

  private fun type(field: JTextField, text: String) {
    // The field is set through invokeAndWait, so the change happens on the UI thread.
    SwingUtilities.invokeAndWait { field.text = text } // typed on the UI thread, as a user does
    // The empty task waits until whatever the first task queued on the UI thread has run, so
    // assertions see updated validation.
    SwingUtilities.invokeAndWait {} // validation runs after the change on the UI thread
  }

  @Test
  fun refusesANameWithASlashAndCreatesAndFillsAValidProject() {
    val (name, location) = all<JTextField>(panel)
    val create = all<JButton>(panel).single { it.text == "Create" }
    // The step proposes "untitled" in the default directory before any typing.
    assertEquals("untitled", name.text)
    assertEquals(projectsDir.path, location.text)

    type(name, "My/Capture")
    assertFalse(create.isEnabled)
    assertFalse(step.checkValid())
    // Only the one visible label that starts with "Project name" is read, so hidden error labels
    // do not count.
    assertEquals("Project name cannot contain special characters", all<javax.swing.JLabel>(panel).single { it.isVisible && it.text.startsWith("Project name") }.text)
    // A click on a disabled button is ignored by Swing, so the callback never runs.
    create.doClick()
    assertNull(created)

    type(name, "Capture 1")
    assertTrue(create.isEnabled)
    create.doClick()
    // The location joins the default directory and the name, spaces kept.
    assertEquals(File(projectsDir, "Capture 1").path, created!!.basePath)
    // The traces directory shows that the generator ran after the project was created.
    assertTrue(File(projectsDir, "Capture 1/traces").isDirectory)
  }

  @Test
  fun locationExpandsHomeAndTheHintFollowsTheName() {
    val (name, location) = all<JTextField>(panel)
    val hint = all<JEditorPane>(panel).single()
    // The leading "~" becomes the user's home directory in the project location.
    type(location, "~/work")
    type(name, "My App")
    val expected = File(System.getProperty("user.home"), "work/My App").path
    assertEquals(expected, step.getProjectLocation())
    assertEquals("Project will be created in: $expected", hint.text)
    // With a leading space the name is invalid, and the hint becomes empty instead of showing a
    // path.
    type(name, " My App")
    assertEquals("", hint.text)
  }
}
