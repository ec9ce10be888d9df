// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the host's service container.
package com.intellij.openapi.components

import java.beans.Introspector
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.w3c.dom.Document
import org.w3c.dom.Element

/**
 * Creates each service once, on first request: the class registered for the requested type in
 * plugin.xml, or the type itself when it is a light @Service. Constructors may take the owner
 * (application or project) and a CoroutineScope.
 *
 * A [PersistentStateComponent] whose class has a [State] gets its state loaded from the storage file
 * the annotation names in [storageDir] when it is created, and written back by [saveStates], as XML:
 * `<application><component name="..."><option name="property" value="..."/></component></application>`.
 * Properties of the state object with a getter and a setter of type String, Boolean, Int, Long, Float,
 * Double or an enum are stored; those at their default value are left out.
 */
open class ServiceContainer(private val registered: Map<String, String>, private val owner: Any, private val storageDir: File? = null) {
  private val instances = LinkedHashMap<Class<*>, Any>()
  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  /** Cancels the coroutine scope the services were given. */
  fun dispose() = coroutineScope.cancel()

  @Synchronized
  fun <T : Any> getService(serviceClass: Class<T>): T {
    instances[serviceClass]?.let { return serviceClass.cast(it) }
    val implName = registered[serviceClass.name]
    val impl =
      when {
        implName != null -> Class.forName(implName, true, serviceClass.classLoader)
        serviceClass.isAnnotationPresent(Service::class.java) -> serviceClass
        else -> throw IllegalStateException("No service registered for ${serviceClass.name}")
      }
    val instance = create(impl)
    (instance as? PersistentStateComponent<*>)?.let { loadState(it) }
    instances[serviceClass] = instance
    return serviceClass.cast(instance)
  }

  /** Writes the state of each persistent service created so far. */
  @Synchronized
  fun saveStates() {
    instances.values.filterIsInstance<PersistentStateComponent<*>>().forEach { saveState(it) }
  }

  private fun create(impl: Class<*>): Any {
    val constructor = impl.declaredConstructors.minBy { it.parameterCount }
    constructor.isAccessible = true
    val args =
      constructor.parameterTypes.map { type ->
        when {
          type.isInstance(owner) -> owner
          type == CoroutineScope::class.java -> coroutineScope
          else -> throw IllegalStateException("Cannot create ${impl.name}: unknown parameter $type")
        }
      }
    return constructor.newInstance(*args.toTypedArray())
  }

  private fun storageFile(component: Any): Pair<String, File>? {
    val state = component.javaClass.getAnnotation(State::class.java) ?: return null
    val file = state.storages.firstOrNull()?.value?.takeIf { it.isNotEmpty() } ?: return null
    return state.name to File(storageDir ?: return null, file)
  }

  @Suppress("UNCHECKED_CAST")
  private fun loadState(component: PersistentStateComponent<*>) {
    val (name, file) = storageFile(component) ?: return
    if (!file.isFile) return
    val element = read(file).componentElement(name) ?: return
    // The state class is taken from the current state object, so a component whose getState gives
    // null loads nothing; the platform takes it from the type argument instead.
    val stateClass = component.state?.javaClass ?: return
    val state = stateClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    val options = element.children("option").associate { it.getAttribute("name") to it.getAttribute("value") }
    for (property in properties(stateClass)) {
      val text = options[property.name] ?: continue
      property.writeMethod.invoke(state, parse(text, property.propertyType) ?: continue)
    }
    (component as PersistentStateComponent<Any>).loadState(state)
  }

  private fun saveState(component: PersistentStateComponent<*>) {
    val (name, file) = storageFile(component) ?: return
    val state = component.state ?: return
    val defaults = runCatching { state.javaClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance() }.getOrNull()
    val document = if (file.isFile) read(file) else newDocument()
    val root = document.documentElement
    root.componentElement(name)?.let { root.removeChild(it) }
    val values = properties(state.javaClass).mapNotNull { property ->
      val value = property.readMethod.invoke(state) ?: return@mapNotNull null
      if (defaults != null && value == property.readMethod.invoke(defaults)) null else property.name to value
    }
    if (values.isEmpty() && !file.isFile) return
    if (values.isNotEmpty()) {
      root.appendChild(
        document.createElement("component").apply {
          setAttribute("name", name)
          values.forEach { (key, value) ->
            appendChild(document.createElement("option").apply { setAttribute("name", key); setAttribute("value", (value as? Enum<*>)?.name ?: value.toString()) })
          }
        }
      )
    }
    file.parentFile.mkdirs()
    TransformerFactory.newInstance().newTransformer().apply { setOutputProperty(OutputKeys.INDENT, "yes") }
      .transform(DOMSource(document), StreamResult(file))
  }

  private fun properties(stateClass: Class<*>) =
    Introspector.getBeanInfo(stateClass).propertyDescriptors.filter {
      // Lists, maps and nested objects are left out, unlike the platform's XML serializer, which
      // stores them as well.
      it.readMethod != null && it.writeMethod != null && (it.propertyType.isEnum || it.propertyType.kotlin.javaObjectType in SIMPLE_TYPES)
    }

  private fun parse(text: String, type: Class<*>): Any? =
    when (type.kotlin.javaObjectType) {
      String::class.javaObjectType -> text
      java.lang.Boolean::class.java -> text.toBooleanStrictOrNull()
      java.lang.Integer::class.java -> text.toIntOrNull()
      java.lang.Long::class.java -> text.toLongOrNull()
      java.lang.Float::class.java -> text.toFloatOrNull()
      java.lang.Double::class.java -> text.toDoubleOrNull()
      else -> type.enumConstants?.firstOrNull { (it as Enum<*>).name == text }
    }

  private fun newDocument(): Document =
    DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().apply { appendChild(createElement("application")) }

  private fun read(file: File): Document =
    DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).apply { dropBlankText(documentElement) }

  /** Drops the indentation read from the file, so that writing it again indents it afresh. */
  private fun dropBlankText(element: Element) {
    (0 until element.childNodes.length).map { element.childNodes.item(it) }.forEach {
      if (it is org.w3c.dom.Text && it.data.isBlank()) element.removeChild(it) else if (it is Element) dropBlankText(it)
    }
  }

  private fun Document.componentElement(name: String): Element? = documentElement.componentElement(name)

  private fun Element.componentElement(name: String): Element? = children("component").firstOrNull { it.getAttribute("name") == name }

  private fun Element.children(tag: String): List<Element> =
    (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { it.tagName == tag }

  private companion object {
    val SIMPLE_TYPES =
      setOf(String::class.javaObjectType, java.lang.Boolean::class.java, java.lang.Integer::class.java, java.lang.Long::class.java, java.lang.Float::class.java, java.lang.Double::class.java)
  }
}
