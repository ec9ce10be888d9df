/*
 * Adapts the IDE logger to the ILogger interface of the Android common utilities, formatting each
 * message with String.format before passing it on.
 */
package com.google.sherlock.analytics

import com.android.utils.ILogger
import com.intellij.openapi.diagnostic.Logger

/** An [ILogger] for the analytics library that writes to the IDE log. */
fun getAndroidLogger(): ILogger =
  object : ILogger {
    private val logger = Logger.getInstance("#com.google.sherlock.analytics")

    override fun error(t: Throwable?, msgFormat: String?, vararg args: Any?) {
      // With no format string, the throwable's message is logged, or no text when that is null
      // too.
      logger.error(msgFormat?.format(*args) ?: t?.message.orEmpty(), t)
    }

    override fun warning(msgFormat: String, vararg args: Any?) {
      logger.warn(msgFormat.format(*args))
    }

    override fun info(msgFormat: String, vararg args: Any?) {
      logger.info(msgFormat.format(*args))
    }
  }
