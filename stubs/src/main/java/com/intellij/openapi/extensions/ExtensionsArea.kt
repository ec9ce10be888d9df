// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: extension points.
// An extension point holds the extensions plugin.xml registers under its tag (`com.intellij.<tag>`,
// made from their `implementation` or `instance` class, or by the point's bean factory) and those the
// host registers itself.
package com.intellij.openapi.extensions

import com.intellij.ide.plugins.PluginXml
import com.intellij.idea.Main
import com.intellij.openapi.application.ApplicationManager

/** [bean] makes an extension from its plugin.xml attributes, for points whose extensions name no class. */
class ExtensionPointName<T : Any>(val name: String, internal val bean: ((Map<String, String>) -> T)? = null) {
  /** The extensions of this point in the application. */
  val extensionList: List<T>
    get() = ApplicationManager.getApplication().extensionArea.getExtensionPoint(this).extensionList

  companion object {
    @JvmStatic fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)
  }
}

class ExtensionPoint<T : Any> internal constructor(initial: List<T>) {
  private val extensions = initial.toMutableList()

  val extensionList: List<T>
    @Synchronized get() = extensions.toList()

  @Synchronized
  fun registerExtension(extension: T) {
    extensions += extension
  }

  @Synchronized
  fun unregisterExtension(extension: T) {
    extensions.remove(extension)
  }
}

/** [platform] gives the host's own extensions of a point (by its name); they come before the plug-in's. */
class ExtensionsArea(private val plugin: () -> PluginXml?, private val platform: (String) -> List<Any> = { emptyList() }) {
  private val points = HashMap<String, ExtensionPoint<*>>()

  @Suppress("UNCHECKED_CAST")
  @Synchronized
  fun <T : Any> getExtensionPoint(name: ExtensionPointName<T>): ExtensionPoint<T> =
    points.getOrPut(name.name) {
      val registered = plugin()?.extensions(name.name.substringAfterLast('.')).orEmpty()
      // The host's extensions come first, then the plug-in's in plugin.xml order; an `order`
      // attribute such as "first", which the platform honours, is not read here.
      ExtensionPoint(
        platform(name.name).map { it as T } + registered.map { attributes ->
          val className = attributes["implementation"] ?: attributes["instance"]
          if (className != null) Main.newInstance(className) as T else name.bean?.invoke(attributes) ?: error("${name.name} names no class")
        }
      )
    } as ExtensionPoint<T>
}
