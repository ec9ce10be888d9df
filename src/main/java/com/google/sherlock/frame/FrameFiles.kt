/*
 * Derives, from one capture file, every absolute path a frame analysis reads or writes. These are
 * a per-capture cache folder whose "trace" subfolder holds text dumps, JSON lines, a SQLite
 * database and shaders, plus a benchmark folder and a metadata.json beside the capture.
 * recreateCache empties and rebuilds the trace and textDumps folders, so it has to run before any
 * of those outputs are written.
 */
package com.google.sherlock.frame

import com.android.tools.profiler.tasks.frame.replay.FrameReplayFiles
import java.io.File
import java.io.IOException

class FrameFiles(originalCapture: File) {
    private val cacheDir = FrameReplayFiles.cacheDir(originalCapture)
    val temp: File = cacheDir.resolve("trace")
    val benchmark: File = FrameReplayFiles.benchmarkDir(originalCapture)

    val gfxr: File = originalCapture.absoluteFile
    val textDumps = temp.resolve("textDumps").absoluteFile
    val json: File = temp.resolve("trace.jsonl").absoluteFile
    val sql: File = temp.resolve("trace.gfxr.sqlite3").absoluteFile
    val shaders: File = temp.resolve("shaders").absoluteFile
    /**
     * metadata.json lives next to the capture rather than under temp, so recreateCache leaves it
     * in place.
     */
    val metadata = originalCapture.parentFile.absoluteFile.resolve("metadata.json")

    val commandTreeText: File = textDumps.resolve("command_tree.txt").absoluteFile
    val drawCommandTreeText: File = textDumps.resolve("draw_tree.txt").absoluteFile
}

fun FrameFiles.recreateCache() {
    if (temp.exists() && !temp.deleteRecursively()) {
        throw IOException("Failed to remove temp directory ${temp.absolutePath}")
    }
    // mkdirs returns false when the folder already exists, which is why the old tree is deleted
    // first.
    if (!temp.mkdirs()) throw IOException("Failed to create temp directory ${temp.absolutePath}")
    if (!textDumps.mkdirs()) {
        throw IOException("Failed to create text dumps directory ${textDumps.absolutePath}")
    }
}
