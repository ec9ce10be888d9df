/*
 * Holds the shared validation rules, each returning a user-facing error message, or null when the
 * value is acceptable. The settings step uses them for inline errors, for the hint and for
 * checkValid.
 */
package com.android.tools.apa.newproject

import java.nio.file.Files
import java.nio.file.InvalidPathException
import java.nio.file.Path

internal object ApaProjectUtils {
  fun validateProjectPath(pathStr: String): String? =
    if (pathStr.trim().isEmpty()) {
      "Directory path is empty"
    } else {
      try {
        val path = Path.of(pathStr)
        // A path that does not exist passes. An existing path passes only if it is a directory
        // with no entries.
        if (Files.exists(path)) {
          val files = path.toFile().list()
          // File.list returns null when the path is not a directory or cannot be read.
          if (files == null) {
            "Error accessing path: $pathStr"
          } else {
            if (files.isEmpty()) {
              null
            } else {
              "The directory $pathStr already exists and is not empty"
            }
          }
        } else {
          null
        }
      } catch (e: InvalidPathException) {
        "Invalid directory path"
      }
    }

  fun validateProjectName(projectName: String): String? {
    return if (projectName.trim().isEmpty()) {
      "Project name is empty"
    } else {
      // The empty check comes first, so an all-whitespace name is reported as empty rather than as
      // having surrounding whitespace.
      if (projectName.trim() != projectName) {
        "Project name cannot contain leading or trailing whitespace"
      } else {
        // isLetterOrDigit accepts letters and digits from any script, and plain spaces are also
        // allowed. For example, "My App 2" passes, while "my-app" and "my_app" are rejected.
        if (projectName.any { !it.isLetterOrDigit() && it != ' ' }) {
          "Project name cannot contain special characters"
        } else {
          null
        }
      }
    }
  }

}
