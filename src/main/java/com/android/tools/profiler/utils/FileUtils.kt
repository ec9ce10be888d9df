/*
 * Writes text to a new temporary file that is deleted at JVM exit, and returns null instead of
 * throwing on I/O errors.
 */
package com.android.tools.profiler.utils

import java.io.File
import java.io.IOException

object FileUtils {
  /** A new temporary file holding [text]; null when it could not be written. */
  fun createTempFileAndWrite(text: String): File? =
    try {
      File.createTempFile("profiler", ".txt").apply {
        deleteOnExit()
        writeText(text)
      }
    } catch (e: IOException) {
      null
    }
}
