/*
 * Defines the per-device steps that a recording runner calls in order. The defaults let an
 * implementation record everything in one suspending captureTrace: startTrace then does nothing
 * and awaitTrace simply calls captureTrace. An implementation that overrides both startTrace and
 * awaitTrace can keep starting the trace separate from waiting for it.
 */
package com.android.tools.profiler.core

import java.io.File

/**
 * The steps of one recording on a device, in order: [setUpDevice], [startActivity], the trace
 * ([startTrace] then [awaitTrace], or [captureTrace] for both), [retrieveTrace], and always
 * [cleanup]. [stop] ends a running trace early.
 */
interface RecordingHelper {
  suspend fun setUpDevice()

  suspend fun startActivity()

  /** Waits until the started app runs; by default there is nothing to wait for. */
  suspend fun awaitLaunch() {}

  /** Records the whole trace: returns once the recording is over. */
  suspend fun captureTrace()

  /** Starts the trace; by default the trace is recorded by [awaitTrace]. */
  suspend fun startTrace() {}

  /** Returns once the trace started by [startTrace] is over. */
  suspend fun awaitTrace() = captureTrace()

  suspend fun stop()

  /** Copies the result into [localOutputDir] and returns it. */
  suspend fun retrieveTrace(localOutputDir: File): File

  suspend fun cleanup()
}
