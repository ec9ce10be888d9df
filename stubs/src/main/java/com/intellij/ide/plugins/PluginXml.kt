// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: reads the plug-in descriptor.
package com.intellij.ide.plugins

import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/**
 * The registrations of `META-INF/plugin.xml`: each extension with its attributes, the actions, and the
 * application listeners (`<applicationListeners><listener class="..." topic="..."/>`).
 */
class PluginXml(
  val extensions: List<Pair<String, Map<String, String>>>,
  val actions: List<Map<String, String>>,
  val listeners: List<Map<String, String>> = emptyList(),
  val projectListeners: List<Map<String, String>> = emptyList(),
) {
  fun extensions(name: String): List<Map<String, String>> = extensions.filter { it.first == name }.map { it.second }

  /** The class names of the application listeners registered for [topic] (an interface name). */
  fun listeners(topic: String): List<String> = listeners.filter { it["topic"] == topic }.map { it.getValue("class") }

  /** The class names of the project listeners (`<projectListeners>`) registered for [topic]. */
  fun projectListeners(topic: String): List<String> = projectListeners.filter { it["topic"] == topic }.map { it.getValue("class") }

  /** Interface (or implementation) class name to implementation class name, for one service kind. */
  fun services(kind: String): Map<String, String> =
    extensions(kind).associate { (it["serviceInterface"] ?: it.getValue("serviceImplementation")) to it.getValue("serviceImplementation") }

  companion object {
    fun load(classLoader: ClassLoader = PluginXml::class.java.classLoader): PluginXml {
      val url = classLoader.getResource("META-INF/plugin.xml") ?: error("META-INF/plugin.xml not found")
      val root = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
      val extensions = mutableListOf<Pair<String, Map<String, String>>>()
      val actions = mutableListOf<Map<String, String>>()
      val listeners = mutableListOf<Map<String, String>>()
      val projectListeners = mutableListOf<Map<String, String>>()
      for (section in root.childElements()) {
        when (section.tagName) {
          "extensions" -> section.childElements().forEach { extensions += it.tagName to it.attributeMap() }
          "actions" -> section.descendants("action").forEach { actions += it.attributeMap() }
          "applicationListeners" -> section.descendants("listener").forEach { listeners += it.attributeMap() }
          "projectListeners" -> section.descendants("listener").forEach { projectListeners += it.attributeMap() }
        }
      }
      return PluginXml(extensions, actions, listeners, projectListeners)
    }

    private fun Element.childElements(): List<Element> =
      (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>()

    private fun Element.descendants(tag: String): List<Element> =
      getElementsByTagName(tag).let { nodes -> (0 until nodes.length).map { nodes.item(it) as Element } }

    private fun Element.attributeMap(): Map<String, String> =
      (0 until attributes.length).associate { attributes.item(it).nodeName to attributes.item(it).nodeValue }
  }
}
