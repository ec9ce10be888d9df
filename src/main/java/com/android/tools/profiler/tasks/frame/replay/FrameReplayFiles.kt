/*
 * Maps a capture file to its own cache directory, named by the file's base name plus the hex hash
 * of its normalized absolute path. Captures with the same name in different folders therefore get
 * separate directories, and benchmarkDir is one subdirectory of that cache directory.
 */
package com.android.tools.profiler.tasks.frame.replay

import java.io.File

/** Where results derived from a frame capture are kept: one cache directory a capture, under the user's cache. */
object FrameReplayFiles {
  private val cacheRoot = File(System.getProperty("user.home"), ".cache/android-performance-analyzer/frames")

  fun cacheDir(capture: File): File {
    val path = capture.absoluteFile.normalize().path
    return cacheRoot.resolve("${capture.nameWithoutExtension}-${Integer.toHexString(path.hashCode())}")
  }

  fun benchmarkDir(capture: File): File = cacheDir(capture).resolve("benchmark")
}
