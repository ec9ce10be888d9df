/*
 * Bundles a capture file with the paths FrameFiles derives from it and with its metadata, which is
 * decoded lazily.
 */
package com.google.sherlock.frame

import com.android.tools.profiler.tasks.frame.GfxrRecordingMetadata
import java.io.File
import kotlinx.serialization.json.Json

/** A `.gfxr` capture: the files derived from it and the recording metadata kept beside it. */
class GfxrCaptureInfo(capture: File) {
  val files = FrameFiles(capture)

  /** Read from `metadata.json` beside the capture; empty when there is none. */
  val metadata: GfxrRecordingMetadata by lazy {
    // Decoded on first access only; a malformed file throws from that access, and keys the
    // metadata class lacks are skipped.
    if (files.metadata.isFile) json.decodeFromString<GfxrRecordingMetadata>(files.metadata.readText())
    else GfxrRecordingMetadata()
  }

  private companion object {
    val json = Json { ignoreUnknownKeys = true }
  }
}
