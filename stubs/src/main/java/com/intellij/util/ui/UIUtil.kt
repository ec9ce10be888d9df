// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.util.ui

import java.awt.Component
import java.awt.Container

object UIUtil {
  /** The first component of type [cls] in the tree under [parent] (itself included), breadth first. */
  @JvmStatic
  fun <T : Component> findComponentOfType(parent: Component?, cls: Class<T>): T? {
    // Breadth first here, where the platform's version recurses depth first over JComponent
    // children, so with several matches the result can differ.
    val queue = ArrayDeque<Component>()
    parent?.let { queue.add(it) }
    while (queue.isNotEmpty()) {
      val component = queue.removeFirst()
      if (cls.isInstance(component)) return cls.cast(component)
      if (component is Container) queue.addAll(component.components)
    }
    return null
  }
}
