package com.google.sherlock.frame.performance

import java.io.File

import kotlinx.serialization.encodeToString

/**
 * Returns a block that calls [process] on [samples], saves the processing result to [resultFile]
 * in JSON format, and returns it.
 *
 * @param <T> The type of the samples
 * @param <R> The type of the result of the processing
 */
internal inline fun <T, reified R> processAndCacheToJson(
  resultFile: File,
  noinline process: suspend (List<T>) -> R,
  samples: List<T>,
): suspend () -> R = {
  val result = process(samples)
  // Write the result to the Json file.
  resultFile.writeText(TimelinePanelModel.prettyJson.encodeToString(result))
  result
}
