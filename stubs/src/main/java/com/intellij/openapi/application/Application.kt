// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.openapi.application

import com.intellij.openapi.components.ServiceContainer
import javax.swing.SwingUtilities

class Application(services: Map<String, String>) {
  private val container = ServiceContainer(services, this)

  fun <T : Any> getService(serviceClass: Class<T>): T = container.getService(serviceClass)

  fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)

  /** Shuts the application down: disposes its services' coroutine scope. The host has no exit confirmation or restart. */
  fun exit(force: Boolean, exitConfirmed: Boolean, restart: Boolean) = container.dispose()
}

object ApplicationManager {
  private var application: Application? = null

  @JvmStatic fun getApplication(): Application = application ?: error("The application is not started")

  @JvmStatic
  fun setApplication(app: Application) {
    application = app
  }
}
