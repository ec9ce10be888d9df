/*
 * Hooks that a replay task runs on the replay device; both default to doing nothing.
 */
package com.android.tools.profiler.tasks.frame.replay

/** A step around a replay: it prepares the device before the replay app starts and may undo that after. */
interface ReplayTask {
  val name: String

  suspend fun setupDevice(device: ReplayDevice) {}

  suspend fun onApplicationOver(device: ReplayDevice) {}
}
