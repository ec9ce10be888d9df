/*
 * Keeps the profiler code independent of any logging backend. Classes fetch a Logger by class name
 * through the current factory, and the host can replace the factory at any time. The factory field
 * is volatile, so every thread sees a replacement; loggers that were already handed out keep the
 * backend they were made with.
 */
package com.android.tools.profiler.logging

import java.util.logging.Level

/**
 * Hands out the loggers of the profiler layer. They log to java.util.logging until the host sets
 * its own factory with [setFactory].
 */
object ProfilerLogManager {
  interface Logger {
    fun debug(message: String)

    fun info(message: String)

    fun warn(message: String, t: Throwable? = null)

    fun error(message: String, t: Throwable? = null)
  }

  fun interface LoggerFactory {
    fun getLogger(name: String): Logger
  }

  @Volatile private var factory: LoggerFactory = LoggerFactory { name -> JavaLogger(java.util.logging.Logger.getLogger(name)) }

  @JvmStatic
  fun setFactory(factory: LoggerFactory) {
    this.factory = factory
  }

  /**
   * Loggers are not cached; each call asks the current factory.
   */
  @JvmStatic fun getLogger(owner: Class<*>): Logger = factory.getLogger(owner.name)

  private class JavaLogger(private val delegate: java.util.logging.Logger) : Logger {
    // debug maps to FINE, which java.util.logging hides at its default INFO level.
    override fun debug(message: String) = delegate.fine(message)

    override fun info(message: String) = delegate.info(message)

    override fun warn(message: String, t: Throwable?) = delegate.log(Level.WARNING, message, t)

    override fun error(message: String, t: Throwable?) = delegate.log(Level.SEVERE, message, t)
  }
}
