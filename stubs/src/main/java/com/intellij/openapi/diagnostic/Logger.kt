// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: logs to java.util.logging.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

class Logger private constructor(private val delegate: java.util.logging.Logger) {
  fun debug(message: String) = delegate.fine(message)

  fun info(message: String) = delegate.info(message)

  fun warn(message: String, t: Throwable? = null) = delegate.log(Level.WARNING, message, t)

  /**
   * Only logs at SEVERE, where the platform's logger also reports the error to the IDE's
   * fatal-errors list.
   */
  fun error(message: String, t: Throwable? = null) = delegate.log(Level.SEVERE, message, t)

  fun error(t: Throwable) = delegate.log(Level.SEVERE, t.message ?: t.toString(), t)

  companion object {
    @JvmStatic fun getInstance(owner: Class<*>) = Logger(java.util.logging.Logger.getLogger(owner.name))

    @JvmStatic fun getInstance(category: String) = Logger(java.util.logging.Logger.getLogger(category))
  }
}

/** The logger named after [T]. */
inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

