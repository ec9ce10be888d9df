package com.google.sherlock.services

import com.android.tools.apa.settings.sdk.AndroidSdkSettings
import com.intellij.ide.ApplicationInitializedListener
import com.intellij.ide.GeneralLocalSettings
import com.intellij.ide.plugins.PluginXml
import com.intellij.idea.Main
import com.intellij.notification.Notification
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.wm.ToolWindowEP
import com.intellij.openapi.wm.WelcomeTabFactory
import java.io.File
import javax.swing.SwingUtilities
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Test

/** Runs the initializer plugin.xml registers, as the host does at the start. */
class SherlockInitializerTest {
  private lateinit var app: Application

  @Before
  fun startApplication() {
    val plugin = PluginXml.load()
    app = Application(plugin.services("applicationService"), plugin)
    ApplicationManager.setApplication(app)
  }

  private fun runRegisteredInitializer() {
    val registered = PluginXml.load().extensions("applicationInitializedListener").map { it.getValue("implementation") }
    // single fails if the initializer is not registered, or is registered more than once.
    val initializer = Main.newInstance(registered.single { it == SherlockInitializer::class.java.name }) as ApplicationInitializedListener
    runBlocking { initializer.execute() }
    SwingUtilities.invokeAndWait {} // the welcome-tab and tool-window changes run on the UI thread
  }

  @Test
  fun setsUpTheApplicationAtStart() {
    app.extensionArea.getExtensionPoint(ToolWindowEP.EP_NAME).registerExtension(ToolWindowEP("TODO", null))
    AndroidSdkSettings.getInstance().state.sdkPath = "/no/such/sdk"
    // Drains notifications left from application start, so the later takePending sees only what
    // the initializer posted.
    Notification.takePending()

    runRegisteredInitializer()

    val home = System.getProperty("user.home")
    // With no directory chosen, the default becomes a folder directly under the user's home.
    assertEquals(home + File.separator + "AndroidPerformanceAnalyzerProjects", GeneralLocalSettings.getInstance().defaultProjectDirectory)
    assertEquals(listOf("Projects"), WelcomeTabFactory.WELCOME_TAB_FACTORY_EP.extensionList.map { it.title })
    assertEquals(listOf("Project"), ToolWindowEP.EP_NAME.extensionList.map { it.id })
    // single requires exactly one notification in the Android SDK group, and its content must name
    // the missing path.
    val sdkWarning = Notification.takePending().map { it.first }.single { it.groupId == "Android SDK" }
    assertTrue("/no/such/sdk does not exist" in sdkWarning.content, sdkWarning.content)
  }

  @Test
  fun keepsAProjectDirectoryTheUserChose() {
    GeneralLocalSettings.getInstance().defaultProjectDirectory = "/work/projects"
    runRegisteredInitializer()
    assertEquals("/work/projects", GeneralLocalSettings.getInstance().defaultProjectDirectory)
  }
}
