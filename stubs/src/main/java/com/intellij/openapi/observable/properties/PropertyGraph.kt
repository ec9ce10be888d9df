// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: observable properties.
package com.intellij.openapi.observable.properties

class PropertyGraph {
  fun <T> property(initial: T): GraphProperty<T> = GraphProperty(initial)
}

class GraphProperty<T> internal constructor(private var value: T) {
  private val listeners = mutableListOf<(T) -> Unit>()

  fun get(): T = value

  /** Sets the value; listeners hear of a change. */
  fun set(value: T) {
    if (value == this.value) return
    this.value = value
    listeners.toList().forEach { it(value) }
  }

  fun afterChange(listener: (T) -> Unit) {
    listeners += listener
  }

  /** Sets this property to [update]'s result whenever [parent] changes. */
  fun dependsOn(parent: GraphProperty<*>, update: () -> T) {
    parent.afterChange { set(update()) }
  }
}
