package com.google.sherlock.frame.performance

import java.io.File
import kotlinx.serialization.encodeToString

/**
 * Runs [analyze] against [perfettoFile], writes the result as pretty-printed JSON to [resultFile],
 * and returns the result.
 */
suspend inline fun <reified T> cacheJsonResult(
  resultFile: File,
  perfettoFile: File,
  analyze: suspend (String) -> T,
): T {
  val result = analyze(perfettoFile.absolutePath)
  // Written only after analyze returns, so a failed analysis leaves any earlier file untouched.
  resultFile.writeText(TimelinePanelModel.prettyJson.encodeToString(result))
  return result
}
