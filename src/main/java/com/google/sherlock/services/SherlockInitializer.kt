/*
 * Runs one-time setup when the application starts: it routes profiler logging through an
 * IntelliJ-backed logger factory, fills in a default project directory, creates the theme icon
 * loader service and runs the SDK check. It then queues UI-thread work that unregisters the
 * platform customize tab from the welcome screen, and only after that passes the application to
 * SherlockPluginServicesDisabler.
 */
package com.google.sherlock.services

import com.android.tools.profiler.logging.ProfilerLogManager
import com.android.tools.sherlock.common.system.services.ThemeIconLoaderService
import com.google.sherlock.deviceconnection.IntellijLoggerFactory
import com.google.sherlock.utils.SdkNotificationChecker
import com.intellij.ide.ApplicationInitializedListener
import com.intellij.ide.GeneralLocalSettings
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.wm.WelcomeTabFactory
import com.intellij.util.SystemProperties
import java.io.File

class SherlockInitializer : ApplicationInitializedListener {

  override suspend fun execute() {
    ProfilerLogManager.setFactory(IntellijLoggerFactory())
    setDefaultProjectDirectory()

    // Initialize the theme icon loader service eagerly
    ThemeIconLoaderService.getInstance()

    SdkNotificationChecker.checkAndroidSdkAndNotify()

    ApplicationManager.getApplication()?.let { app ->
      app.invokeLater {
        val welcomeTabEp =
          app.extensionArea.getExtensionPoint(WelcomeTabFactory.WELCOME_TAB_FACTORY_EP)
        val customizeTab =
          welcomeTabEp.extensionList.firstOrNull {
            // The tab is matched by its fully qualified class name; if none matches, the exception
            // thrown here ends the queued task, so the services disabler below does not run.
            it.javaClass.name == "com.intellij.openapi.wm.impl.welcomeScreen.CustomizeTabFactory"
          }
            ?: throw IllegalArgumentException(
              "CustomizeTabFactory not found in WelcomeTabFactory EP. Platform welcome tab unregistration failed."
            )
        welcomeTabEp.unregisterExtension(customizeTab)

        SherlockPluginServicesDisabler.initApplicationServices(app)
      }
    }
  }

  // If no default project directory is set, use
  // $HOME/AndroidPerformanceAnalyzerProjects
  private fun setDefaultProjectDirectory() {
    val generalLocalSettings: GeneralLocalSettings = GeneralLocalSettings.getInstance()
    // Only an empty setting is replaced, so a directory the user chose is kept; with home /home/u
    // this gives /home/u/AndroidPerformanceAnalyzerProjects.
    if (generalLocalSettings.defaultProjectDirectory.isEmpty()) {
      generalLocalSettings.defaultProjectDirectory =
        (SystemProperties.getUserHome() +
          File.separator +
          "AndroidPerformanceAnalyzerProjects")
    }
  }

  @Deprecated("Use [execute]", ReplaceWith("execute()"))
  override fun componentsInitialized() {
    super.componentsInitialized()
  }
}
