/*
 * Runs compute, writes the result to resultFile as pretty JSON, then returns that result.
 */
package com.google.sherlock.frame.performance

import java.io.File

import kotlinx.serialization.encodeToString

internal suspend inline fun <reified T> ProjectTaskContext.executeCachedJson(
    resultFile: File,
    noinline compute: suspend () -> T,
): T {
    val result = compute()
    // Overwrites existing file contents.
    resultFile.writeText(TimelinePanelModel.prettyJson.encodeToString<T>(result))
    return result
}
