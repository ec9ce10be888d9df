// Stand-in for Guava (com.google.common), the maker's package: the called members only.
package com.google.common.base

object Throwables {
  /** [throwable] and its causes, outermost first; a cause loop ends the chain. */
  @JvmStatic
  fun getCausalChain(throwable: Throwable): List<Throwable> {
    val chain = mutableListOf<Throwable>()
    var current: Throwable? = throwable
    // A cause loop just ends the chain here; Guava throws IllegalArgumentException.
    while (current != null && current !in chain) {
      chain += current
      current = current.cause
    }
    return chain
  }

  /** The innermost cause of [throwable] (itself when it has none); a cause loop ends the chain. */
  @JvmStatic fun getRootCause(throwable: Throwable): Throwable = getCausalChain(throwable).last()
}
