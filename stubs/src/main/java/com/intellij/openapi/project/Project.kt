// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.openapi.project

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.components.ServiceContainer
import java.io.File

/** A project: a directory opened in the main window. */
class Project(val basePath: String, services: Map<String, String>) {
  private val container = ServiceContainer(PLATFORM_SERVICES + services, this)

  val name: String = File(basePath).name

  fun <T : Any> getService(serviceClass: Class<T>): T = container.getService(serviceClass)

  private val listenerInstances = HashMap<String, List<Any>>()

  /** The project listeners plugin.xml registers for [topic], each created once with this project. */
  @Synchronized
  fun <T : Any> listeners(topic: Class<T>): List<T> =
    listenerInstances
      .getOrPut(topic.name) {
        runCatching { PluginXml.load() }.getOrNull()?.projectListeners(topic.name).orEmpty().map {
          // Needs a constructor that takes the project: a listener class with only a no-argument
          // constructor, which the platform accepts, fails here with NoSuchMethodException.
          Class.forName(it).getDeclaredConstructor(Project::class.java).newInstance(this)
        }
      }
      .map { topic.cast(it) }

  /** True once the project was closed (another project opened in its place). */
  @Volatile
  var isDisposed: Boolean = false
    private set

  private companion object {
    /** The platform's own project services a plug-in may override. */
    val PLATFORM_SERVICES = mapOf("com.intellij.ide.projectView.ProjectView" to "com.intellij.ide.projectView.impl.ProjectViewImpl")
  }

  /** Closes the project: its services' coroutine scope is cancelled. */
  internal fun dispose() {
    isDisposed = true
    container.dispose()
  }
}
