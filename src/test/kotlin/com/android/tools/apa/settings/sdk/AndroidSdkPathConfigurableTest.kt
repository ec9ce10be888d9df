/*
 * Checks that the SDK settings page, made from its plugin.xml registration, reads, applies and
 * persists the SDK path. Each test points idea.config.path at a new temporary directory and
 * removes it afterwards. Applying a path replaces the adb session. Saving the settings and
 * starting a second application stands for a restart: the second page and AndroidSdkSettings both
 * read the saved path back.
 */
package com.android.tools.apa.settings.sdk

import com.google.sherlock.deviceconnection.adb.AdbLibApplicationService
import com.intellij.ide.plugins.PluginXml
import com.intellij.idea.Main
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.Configurable
import java.awt.Component
import java.awt.Container
import java.nio.file.Files
import javax.swing.JTextField
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotSame
import kotlin.test.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test

/** The SDK page as the settings dialog uses it: a path applied there is read back after a restart. */
class AndroidSdkPathConfigurableTest {
  private val configDir = Files.createTempDirectory("apa-config").toFile()

  @Before
  fun useTemporaryConfig() {
    // Set before any application starts, so settings are read from and saved to this directory.
    System.setProperty("idea.config.path", configDir.path)
  }

  @After
  fun restoreConfig() {
    // Cleared before the directory is deleted, so later tests do not inherit it.
    System.clearProperty("idea.config.path")
    configDir.deleteRecursively()
  }

  private fun startApplication(): Application {
    val plugin = PluginXml.load()
    // Each call installs a new application, which is how the test restarts.
    return Application(plugin.services("applicationService"), plugin).also { ApplicationManager.setApplication(it) }
  }

  private fun registeredPage(): Configurable {
    // The page is matched by its instance attribute, so exactly one registration must name this
    // class.
    val registration = PluginXml.load().extensions("applicationConfigurable").single { it["instance"] == AndroidSdkPathConfigurable::class.java.name }
    // Built by class name as the settings dialog would, not with the constructor.
    return Main.newInstance(registration.getValue("instance")) as Configurable
  }

  private fun textField(component: Component): JTextField? =
    component as? JTextField ?: (component as? Container)?.components?.firstNotNullOfOrNull { textField(it) }

  @Test
  fun appliedPathPersistsAcrossRestartAndRenewsTheAdbSession() {
    val app = startApplication()
    val page = registeredPage()
    val field = textField(page.createComponent()!!)!!
    // reset loads the stored value; with a fresh config directory that is an empty field.
    page.reset()
    assertEquals("", field.text)
    assertFalse(page.isModified())

    // Taken before apply, so the check below can show that apply replaced it.
    val session = AdbLibApplicationService.getInstance().session
    field.text = "/opt/android-sdk"
    assertTrue(page.isModified())
    page.apply()
    page.disposeUIResources()
    assertNotSame(session, AdbLibApplicationService.getInstance().session)
    // Writes the applied path to the temporary config directory, where the next application reads
    // it.
    app.saveSettings()

    startApplication() // a restart: a new application reads the saved settings
    val reopened = registeredPage()
    val reopenedField = textField(reopened.createComponent()!!)!!
    reopened.reset()
    assertEquals("/opt/android-sdk", reopenedField.text)
    // The stored state holds the same path the field shows.
    assertEquals("/opt/android-sdk", AndroidSdkSettings.getInstance().state.sdkPath)
  }
}
