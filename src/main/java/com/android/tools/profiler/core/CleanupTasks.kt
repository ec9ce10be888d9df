/*
 * Collects suspend undo actions while a recording changes the device and later runs them as one
 * batch, newest first, so the most recent change is the first one undone. add and the copy step in
 * run share the object's lock, so tasks may be added from any thread.
 */
package com.android.tools.profiler.core

import com.intellij.openapi.diagnostic.Logger
import kotlin.coroutines.cancellation.CancellationException

/** What to undo on the device after a recording, run in the reverse order of [add]. */
class CleanupTasks {
  private val tasks = mutableListOf<suspend () -> Unit>()

  @Synchronized
  fun add(task: suspend () -> Unit) {
    tasks += task
  }

  /** Runs every task once, newest first; a failing task is logged and the others still run. */
  suspend fun run() {
    // The list is copied and cleared under the lock, so a second run finds nothing to do and tasks
    // added during a run wait for the next run.
    val toRun = synchronized(this) { tasks.reversed().also { tasks.clear() } }
    for (task in toRun) {
      try {
        task()
      } catch (e: CancellationException) {
        throw e
      } catch (e: Exception) {
        LOG.warn("Cleanup task failed", e)
      }
    }
  }

  private companion object {
    val LOG = Logger.getInstance(CleanupTasks::class.java)
  }
}
