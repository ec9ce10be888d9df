// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the host's start.
// Reads the plug-in descriptor, creates the application, runs the registered initializers, then
// runs the registered app starter named by the first argument, or opens the main window and tells the
// application listeners that the IDE has started.
package com.intellij.idea

import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.ApplicationInitializedListener
import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModernApplicationStarter
import javax.swing.SwingUtilities
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking

object Main {
  @JvmStatic
  fun main(args: Array<String>) {
    val plugin = PluginXml.load()
    val application = Application(plugin.services("applicationService"), plugin)
    ApplicationManager.setApplication(application)
    // Settings are saved when the program ends, however it ends.
    Runtime.getRuntime().addShutdownHook(Thread { application.saveSettings() })
    runBlocking {
      plugin.extensions("applicationInitializedListener").forEach {
        (newInstance(it.getValue("implementation")) as ApplicationInitializedListener).execute()
      }
    }
    val starter = plugin.extensions("appStarter").firstOrNull { it["id"] == args.firstOrNull() }
    // An unknown first argument ends the program with status 1 in this stub, whereas the IntelliJ
    // Platform treats command-line arguments that name no app starter as files or projects to
    // open.
    if (starter == null && args.isNotEmpty()) {
      System.err.println("Unknown command: ${args.first()}")
      exitProcess(1)
    }
    if (starter != null) {
      val appStarter = newInstance(starter.getValue("implementation")) as ModernApplicationStarter
      runBlocking { appStarter.start(args.toList()) }
      if (appStarter.isHeadless) exitProcess(0)
    }
    SwingUtilities.invokeLater { MainWindow.getInstance(plugin).isVisible = true }
    // The IDE has started: the platform tells the AppLifecycleListeners (not for a headless command).
    ApplicationManager.getApplication().listeners(AppLifecycleListener::class.java).forEach { it.appStarted() }
  }

  fun newInstance(className: String): Any =
    Class.forName(className).getDeclaredConstructor().apply { isAccessible = true }.newInstance()
}
