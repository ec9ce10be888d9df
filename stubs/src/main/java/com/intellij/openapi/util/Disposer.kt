// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.IdentityHashMap

/** Keeps the parent-child tree of disposables; disposing a parent disposes its children first, newest first. */
object Disposer {
  private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()
  private val disposed = java.util.Collections.newSetFromMap(IdentityHashMap<Disposable, Boolean>())

  @Synchronized
  fun register(parent: Disposable, child: Disposable) {
    if (parent in disposed) {
      throw IllegalStateException("Parent $parent is already disposed")
    }
    children.getOrPut(parent) { mutableListOf() }.add(child)
  }

  /** A new disposable that does nothing itself, to which children are registered. */
  fun newDisposable(debugName: String): Disposable =
    object : Disposable {
      override fun dispose() {}

      override fun toString() = debugName
    }

  fun dispose(disposable: Disposable) {
    val kids = synchronized(this) {
      if (!disposed.add(disposable)) return
      children.remove(disposable).orEmpty()
    }
    // A failing child dispose stops the rest here, while the platform disposes the others and
    // reports the failures afterwards.
    kids.asReversed().forEach { dispose(it) }
    disposable.dispose()
  }
}
