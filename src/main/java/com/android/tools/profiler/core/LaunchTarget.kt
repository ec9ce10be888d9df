/*
 * Names an app activity to start; create turns a blank argument string into null, so callers need
 * to check only for null.
 */
package com.android.tools.profiler.core

/** An app to launch: its package, the activity to start and extra arguments for `am start` (null for none). */
data class LaunchTarget(val packageName: String, val activity: String, val additionalArgs: String?) {
  companion object {
    /** A blank argument string counts as none. */
    fun create(packageName: String, activity: String, additionalArgs: String? = null) =
      LaunchTarget(packageName, activity, additionalArgs?.ifBlank { null })
  }
}
