// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.openapi.application

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.components.ServiceContainer
import com.intellij.openapi.extensions.ExtensionsArea
import com.intellij.openapi.wm.ToolWindowEP
import com.intellij.openapi.wm.impl.welcomeScreen.CustomizeTabFactory
import com.intellij.openapi.wm.impl.welcomeScreen.ProjectsTabFactory
import java.io.File
import javax.swing.SwingUtilities

/**
 * The application: its services (the [services] plugin.xml registers, over the platform's own) and the
 * extensions of [plugin] (read from plugin.xml when not given). Persistent services keep their state in
 * [PathManager.getOptionsPath].
 */
class Application(services: Map<String, String>, plugin: PluginXml? = null) {
  private val container = ServiceContainer(PLATFORM_SERVICES + services, this, File(PathManager.getOptionsPath()))

  val extensionArea = ExtensionsArea(plugin?.let { { it } } ?: { runCatching { PluginXml.load() }.getOrNull() }, ::platformExtensions)

  private val listenerClasses by lazy { plugin ?: runCatching { PluginXml.load() }.getOrNull() }
  private val listenerInstances = HashMap<String, List<Any>>()

  /** True under tests (system property `idea.is.unit.test=true`). */
  val isUnitTestMode: Boolean
    get() = System.getProperty("idea.is.unit.test").toBoolean()

  /** True in the IDE's internal mode (system property `idea.is.internal=true`). */
  val isInternal: Boolean
    get() = System.getProperty("idea.is.internal").toBoolean()

  /**
   * The host's message bus: the application listeners plugin.xml registers for [topic] (an
   * interface), each created once. The host calls them where the platform would publish.
   */
  @Synchronized
  fun <T : Any> listeners(topic: Class<T>): List<T> =
    listenerInstances
      .getOrPut(topic.name) {
        listenerClasses?.listeners(topic.name).orEmpty().map {
          Class.forName(it).getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        }
      }
      .map { topic.cast(it) }

  fun <T : Any> getService(serviceClass: Class<T>): T = container.getService(serviceClass)

  fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)

  /** Writes the state of the persistent services to their storage files. */
  fun saveSettings() = container.saveStates()

  /** Shuts the application down: saves settings, disposes its services' coroutine scope. The host has no exit confirmation or restart. */
  fun exit(force: Boolean, exitConfirmed: Boolean, restart: Boolean) {
    // The process goes on running after this and force is ignored, unlike the platform's exit,
    // which ends the process.
    saveSettings()
    container.dispose()
  }

  private companion object {
    /** The platform's own extensions: the welcome tabs Projects and Customize, the Project tool window. */
    fun platformExtensions(point: String): List<Any> =
      when (point) {
        "com.intellij.welcomeTabFactory" -> listOf(ProjectsTabFactory(), CustomizeTabFactory())
        "com.intellij.toolWindow" -> listOf(ToolWindowEP("Project", null))
        else -> emptyList()
      }

    /** The platform's own services a plug-in may override. */
    val PLATFORM_SERVICES =
      mapOf(
        "com.intellij.openapi.updateSettings.UpdateStrategyCustomization" to "com.intellij.openapi.updateSettings.UpdateStrategyCustomization",
        "com.intellij.platform.ide.customization.ExternalProductResourceUrls" to "com.intellij.idea.HostResourceUrls",
        "com.intellij.ide.ConsentOptionsProvider" to "com.intellij.ide.ConsentOptionsProviderImpl",
      )
  }
}

object ApplicationManager {
  private var application: Application? = null

  /**
   * Throws while no application is set, where the platform's getApplication returns null.
   */
  @JvmStatic fun getApplication(): Application = application ?: error("The application is not started")

  @JvmStatic
  fun setApplication(app: Application) {
    application = app
  }
}
