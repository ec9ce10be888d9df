package com.google.sherlock.frame.performance

import java.io.File

/**
 * Runs [step] and ensures the result file now exists and is not empty. If not, throws.
 */
suspend fun ensureResultFile(step: suspend () -> Unit, resultFile: File) {
  step()
  // A file that was created but left empty counts as failure, just like a missing one.
  if (!resultFile.exists() || resultFile.length() == 0L) {
    throw Exception("Result file is empty or missing: ${resultFile.name}")
  }
}
