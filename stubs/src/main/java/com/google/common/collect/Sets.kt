// Stand-in for Guava's collections (com.google.common.collect), the maker's package: the called members only.
package com.google.common.collect

import java.util.concurrent.ConcurrentHashMap

object Sets {
  /** A thread-safe set backed by a [ConcurrentHashMap]. */
  @JvmStatic fun <E : Any> newConcurrentHashSet(): MutableSet<E> = ConcurrentHashMap.newKeySet()
}
