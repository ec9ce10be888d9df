/*
 * Keeps open TraceProcessor instances keyed by capture paths with random UUID ids. loadCapture
 * opens a trace and registers it, perfettoQuery runs SQL on a registered trace synchronously and
 * wraps the outcome in a finished future, and close shuts every processor. Callers must close the
 * client, as PerfettoClientExecutor does.
 */
package com.android.tools.sherlock.common.system.server

import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.gapid.proto.service.path.Path
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import perfetto.traceprocessor.QueryResult
import perfetto.traceprocessor.TraceProcessor

/** Client of the trace server: loads traces as captures and answers Perfetto SQL queries on them. */
class Client : AutoCloseable {
  /**
   * A concurrent map, so captures can be loaded and queried from different threads.
   */
  private val captures = ConcurrentHashMap<Path.Capture, TraceProcessor>()

  /** Loads the trace [file]; fails when it can't be read as a trace. */
  fun loadCapture(file: File): Path.Capture {
    // A new UUID on every load, so loading the same file twice gives two independent captures.
    val capture = Path.Capture(UUID.randomUUID().toString())
    captures[capture] = TraceProcessor.open(file)
    return capture
  }

  /** Runs [query] on [capture]; the future fails with the trace processor's error. */
  fun perfettoQuery(capture: Path.Capture, query: String): ListenableFuture<QueryResult> {
    // An unknown or already closed capture yields a failed future, not an exception.
    val processor = captures[capture] ?: return Futures.immediateFailedFuture(IllegalArgumentException("Unknown capture $capture"))
    return try {
      // The query runs on the calling thread; the future is already complete when it is returned.
      Futures.immediateFuture(processor.query(query))
    } catch (e: Exception) {
      Futures.immediateFailedFuture(e)
    }
  }

  /** Unloads every capture. */
  override fun close() {
    captures.values.forEach { it.close() }
    captures.clear()
  }
}
