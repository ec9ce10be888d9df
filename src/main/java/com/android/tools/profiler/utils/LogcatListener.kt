/*
 * Gathers the log lines of an app's newly started processes so callers can wait for a given line.
 * The job started at construction records the existing pids once and ignores them. Every 100 ms it
 * finds new pids, rereads each one's log and appends only the unseen lines to the lines flow.
 * Because the list only grows, waitFor cannot miss a match even when flow updates are merged.
 */
package com.android.tools.profiler.utils

import com.android.tools.profiler.deviceconnection.DeviceConnection
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * Listens to the log of the processes of [packageName] that start after it was created: it reads the
 * device log of each such process (`logcat -d --pid`) every [POLL_INTERVAL]. [listenerJob] ends once a
 * process of the package ran and is gone (its log is then complete), or when [scope] ends.
 */
class LogcatListener(private val connection: DeviceConnection, private val packageName: String, scope: CoroutineScope) {
  private val lines = MutableStateFlow<List<String>>(emptyList())
  /**
   * Maps each pid to the number of log lines already taken; insertion order fixes the order in
   * which lines are appended.
   */
  private val linesByPid = LinkedHashMap<String, Int>()

  val listenerJob: Job =
    scope.launch {
      // Processes running before the listener started are never read.
      val oldPids = pids().toSet()
      var seenProcess = false
      while (true) {
        val running = pids().filter { it !in oldPids }
        running.forEach { linesByPid.putIfAbsent(it, 0) }
        // Reading happens before the exit check, so the final lines of a process that just ended
        // are still taken.
        readNewLines()
        // Ends once a new process was seen and none is left; before any appears, it keeps polling
        // until the scope ends.
        if (running.isNotEmpty()) seenProcess = true else if (seenProcess) break
        delay(POLL_INTERVAL)
      }
    }

  /** Waits until a line of the package's log contains [text]; throws TimeoutCancellationException after [timeout]. */
  suspend fun waitFor(text: String, timeout: Duration) {
    withTimeout(timeout) { lines.first { log -> log.any { text in it } } }
  }

  private suspend fun pids(): List<String> =
    try {
      // pidof prints pids separated by spaces; any failed call counts as no process.
      connection.shell("pidof $packageName").trim().split(' ').filter { it.isNotEmpty() }
    } catch (e: Exception) {
      // pidof fails when no process has the name.
      emptyList()
    }

  private suspend fun readNewLines() {
    for ((pid, seen) in linesByPid.entries.toList()) {
      val log = connection.shell("logcat -d -v brief --pid=$pid").lines().filter { it.isNotBlank() }
      if (log.size > seen) {
        lines.value += log.drop(seen)
        linesByPid[pid] = log.size
      }
    }
  }

  private companion object {
    val POLL_INTERVAL = 100.milliseconds
  }
}
