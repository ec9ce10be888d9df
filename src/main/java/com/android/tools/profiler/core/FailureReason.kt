/*
 * Lists the causes a recording can fail with; RecordingException carries one, so callers can
 * branch on the cause rather than parse the message.
 */
package com.android.tools.profiler.core

/** Why a recording failed. */
enum class FailureReason {
  UNKNOWN,
  CANCELLATION,
  DEVICE_DISCONNECTED,
  NO_RESULT_FOUND,
  NON_DEBUGGABLE_PROCESS,
  TARGET_PROCESS_CRASHED,
  PACKAGE_NOT_FOUND,
  PACKAGE_NOT_RUNNING,
  HEAP_DUMP_FAILED,
  GFXR_START_NOT_DETECTED,
}

/** A recording failed for [reason]. */
class RecordingException(val reason: FailureReason, message: String, cause: Throwable? = null) : Exception(message, cause)
