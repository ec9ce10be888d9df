// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.openapi.util

/** A value computed on first [get]. */
class NotNullLazyValue<T : Any> private constructor(compute: () -> T) {
  private val value by kotlin.lazy(compute)

  fun get(): T = value

  companion object {
    @JvmStatic fun <T : Any> lazy(compute: () -> T): NotNullLazyValue<T> = NotNullLazyValue(compute)
  }
}
