/*
 * Adapts the profiler logging interface to IntelliJ's Logger. Each requested name maps to the IDE
 * logger of that name, and every level call is forwarded unchanged, throwable included.
 */
package com.google.sherlock.deviceconnection

import com.android.tools.profiler.logging.ProfilerLogManager
import com.intellij.openapi.diagnostic.Logger

/** Makes the profiler layer log through the IDE's loggers. */
class IntellijLoggerFactory : ProfilerLogManager.LoggerFactory {
  override fun getLogger(name: String): ProfilerLogManager.Logger {
    // Looked up once per getLogger call and captured by the returned adapter.
    val logger = Logger.getInstance(name)
    return object : ProfilerLogManager.Logger {
      override fun debug(message: String) = logger.debug(message)

      override fun info(message: String) = logger.info(message)

      override fun warn(message: String, t: Throwable?) = logger.warn(message, t)

      override fun error(message: String, t: Throwable?) = logger.error(message, t)
    }
  }
}
