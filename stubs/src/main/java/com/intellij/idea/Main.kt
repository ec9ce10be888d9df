// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the host's start.
// Reads the plug-in descriptor, creates the application, runs the registered initializers, then
// runs the registered app starter named by the first argument, or opens the main window.
package com.intellij.idea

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
    ApplicationManager.setApplication(Application(plugin.services("applicationService")))
    runBlocking {
      plugin.extensions("applicationInitializedListener").forEach {
        (newInstance(it.getValue("implementation")) as ApplicationInitializedListener).execute()
      }
    }
    val starter = plugin.extensions("appStarter").firstOrNull { it["id"] == args.firstOrNull() }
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
  }

  fun newInstance(className: String): Any =
    Class.forName(className).getDeclaredConstructor().apply { isAccessible = true }.newInstance()
}
