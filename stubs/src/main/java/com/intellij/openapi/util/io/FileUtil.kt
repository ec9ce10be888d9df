// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: file helpers.
package com.intellij.openapi.util.io

import java.io.File

object FileUtil {
  /** Deletes [file], a directory with all it holds; true when nothing is left at its path. */
  @JvmStatic fun delete(file: File): Boolean = file.deleteRecursively() || !file.exists()

  /** A new empty file in the temporary directory, named [prefix], a random part and [suffix]. */
  @JvmStatic fun createTempFile(prefix: String, suffix: String): File = File.createTempFile(prefix, suffix)
}
