// Stand-in for the analytics library (com.android.tools.analytics), the maker's package: the called members only.
package com.android.tools.analytics

import com.google.wireless.android.sdk.stats.AndroidStudioEvent
import java.io.File
import java.io.IOException
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Keeps usage events in a local journal: once [initialize]d with the user opted in
 * ([AnalyticsSettings.optedIn]), each logged event is appended as one line to
 * `<spool>/<id>.trk` ([AnalyticsPaths.spoolDirectory]); a journal is closed and a new one begun
 * after [maxJournalSize] events or the time set by [setMaxJournalTime]. Before initialization or
 * without opt-in, this is the null tracker, which drops events.
 */
object UsageTracker {
  private val sessionId = UUID.randomUUID().toString()
  private var journal: Journal? = null
  private var maxJournalTimeMs = TimeUnit.MINUTES.toMillis(10)

  /** The IDE version each event is stamped with. */
  @JvmStatic @Volatile var version: String? = null

  @JvmStatic @Volatile var ideBrand: AndroidStudioEvent.IdeBrand = AndroidStudioEvent.IdeBrand.UNKNOWN_IDE_BRAND

  @JvmStatic @Volatile var ideaIsInternal: Boolean = false

  @JvmStatic @Volatile var maxJournalSize: Int = 1000

  /** The journal being written, if any (the publisher leaves it alone). */
  val currentJournal: File?
    @Synchronized get() = journal?.file

  /** Starts a journal when the user opted in, else sets the null tracker. */
  @JvmStatic
  @Synchronized
  fun initialize(scheduler: ScheduledExecutorService) {
    journal = if (AnalyticsSettings.optedIn) runCatching { Journal.create() }.getOrNull() else null
  }

  @JvmStatic
  fun setMaxJournalTime(duration: Long, unit: TimeUnit) {
    maxJournalTimeMs = unit.toMillis(duration)
  }

  /** Logs [studioEvent] through the tracker's writer: the journal, or nowhere. */
  @JvmStatic
  @Synchronized
  fun log(studioEvent: AndroidStudioEvent.Builder) {
    val event = studioEvent.build()
    var current = journal ?: return
    // Logging never fails the caller: an event that can't be written is dropped.
    try {
      if (current.entries >= maxJournalSize || System.currentTimeMillis() - current.startMs >= maxJournalTimeMs) {
        current = Journal.create()
        journal = current
      }
      current.append(
        "${Instant.now()} session=$sessionId version=${version.orEmpty()} brand=$ideBrand internal=$ideaIsInternal $event"
      )
    } catch (e: IOException) {
      return
    }
  }

  /** One journal file; a line per event. */
  private class Journal(val file: File) {
    val startMs = System.currentTimeMillis()
    var entries = 0
      private set

    fun append(line: String) {
      file.appendText(line + "\n")
      entries++
    }

    companion object {
      fun create(): Journal {
        val dir = AnalyticsPaths.spoolDirectory.toFile().apply { mkdirs() }
        return Journal(File(dir, "${UUID.randomUUID()}.trk").apply { createNewFile() })
      }
    }
  }
}
