/*
 * Validates a recording name through a fixed sequence of checks and reports the first failure as a
 * message, or success.
 */
package com.google.sherlock.workflow.capture.newcapture

import com.google.sherlock.utils.VfsUtils
import com.intellij.openapi.project.Project
import java.io.File

/**
 * Checks the name a recording is saved under (the output prefix with its placeholders replaced): it
 * names one new file in the project's trace directory.
 */
class OutputPrefixValidator(private val project: Project) {
  sealed interface ValidationResult {
    data object Success : ValidationResult

    data class Failure(val errorMessage: String) : ValidationResult
  }

  fun validate(prefix: String): ValidationResult {
    // Checks run in order, and the first one that fails decides the message. For example, " a"
    // passes the earlier checks and fails only the trim check.
    val message =
      when {
        prefix.isBlank() -> "Must not be empty"
        prefix.length > MAX_LENGTH -> "Must be at most $MAX_LENGTH characters"
        // Any ${...} still present counts as unknown, so "run_${foo}" reports ${foo}.
        PLACEHOLDER.containsMatchIn(prefix) -> "Unknown placeholder ${PLACEHOLDER.find(prefix)!!.value}"
        // Control characters also fail this check, although the message lists only the characters
        // in INVALID_CHARACTERS.
        prefix.any { it in INVALID_CHARACTERS || it.isISOControl() } -> "Must not contain any of ${INVALID_CHARACTERS.toList().joinToString(" ")}"
        prefix.startsWith(".") || prefix.endsWith(".") || prefix != prefix.trim() -> "Must not start or end with a dot or a space"
        existsInTraceDir(prefix) -> "A recording named $prefix exists already"
        else -> null
      }
    return message?.let { ValidationResult.Failure(it) } ?: ValidationResult.Success
  }

  private fun existsInTraceDir(prefix: String): Boolean {
    // Looking up the directory creates it if it is missing.
    val dir = File(VfsUtils.defaultTraceDir(project).path)
    // A name matches itself or any entry that continues it with a dot: "run1" matches "run1.data"
    // but not "run10.data". An unreadable directory counts as no match.
    return dir.listFiles()?.any { it.name == prefix || it.name.startsWith("$prefix.") } == true
  }

  private companion object {
    const val MAX_LENGTH = 200
    const val INVALID_CHARACTERS = "/\\:*?\"<>|"
    val PLACEHOLDER = Regex("""\$\{[^}]*}""")
  }
}
