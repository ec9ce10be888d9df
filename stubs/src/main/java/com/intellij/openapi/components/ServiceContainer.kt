// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the host's service container.
package com.intellij.openapi.components

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

/**
 * Creates each service once, on first request: the class registered for the requested type in
 * plugin.xml, or the type itself when it is a light @Service. Constructors may take the owner
 * (application or project) and a CoroutineScope.
 */
open class ServiceContainer(private val registered: Map<String, String>, private val owner: Any) {
  private val instances = HashMap<Class<*>, Any>()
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
    instances[serviceClass] = instance
    return serviceClass.cast(instance)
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
}
