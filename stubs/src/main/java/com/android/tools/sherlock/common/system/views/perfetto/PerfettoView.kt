// Stand-in for the Perfetto trace viewer, which is not rebuilt here: shows a stand-in trace (see
// perfetto.traceprocessor.StandInTrace) plainly, its GPU slices on one row a track, read through the trace
// processor stand-in.
package com.android.tools.sherlock.common.system.views.perfetto

import com.android.tools.sherlock.common.system.perfetto.models.state.CounterInfo
import com.android.tools.sherlock.common.system.perfetto.models.state.GpuData
import com.android.tools.sherlock.common.system.perfetto.models.state.PerfettoTraceState
import com.android.tools.sherlock.common.system.perfetto.models.state.ProcessInfo
import com.android.tools.sherlock.common.system.perfetto.models.state.ThreadInfo
import com.android.tools.sherlock.common.system.perfetto.models.state.TraceContents
import com.android.tools.sherlock.common.system.perfetto.models.state.TraceData
import com.android.tools.sherlock.common.system.perfetto.models.state.TrackElement
import com.android.tools.sherlock.common.system.perfetto.models.state.TrackList
import com.android.tools.sherlock.common.system.perfetto.models.state.TraceEvent
import com.android.tools.sherlock.common.system.perfetto.models.tracks.common.TrackBuilderConfig
import com.android.tools.sherlock.common.system.views.perfetto.trace.TraceComponent
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.awt.BorderLayout
import java.awt.Component
import java.io.File
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.SwingConstants
import javax.swing.SwingUtilities
import kotlin.concurrent.thread
import perfetto.traceprocessor.TraceProcessor
import perfetto.traceprocessor.TraceProcessorException

class PerfettoView(
  parent: Disposable,
  project: Project?,
  private val traceFile: VirtualFile,
  private val viewConfig: PerfettoViewConfig,
  private val trackBuilderConfig: TrackBuilderConfig,
  private val onStateInit: (PerfettoTraceState) -> Unit = {},
) : JPanel(BorderLayout()), Disposable {
  @Volatile private var disposed = false

  /** What the view shows: a message while loading or on failure, then the [TraceComponent]. */
  var currentContent: Component? = null
    private set

  init {
    show(JLabel("Loading trace ${traceFile.name}...", SwingConstants.CENTER))
    thread(name = "perfetto-view-load", isDaemon = true) {
      val content =
        try {
          load()
        } catch (e: Exception) {
          JLabel("Failed to load trace: ${e.message}", SwingConstants.CENTER)
        }
      SwingUtilities.invokeLater {
        if (disposed) return@invokeLater
        show(content)
        (content as? TraceComponent)?.let { onStateInit(it.state) }
      }
    }
  }

  private fun load(): Component {
    lateinit var contents: TraceContents
    var bounds: Pair<Long, Long>? = null
    val rows =
      TraceProcessor.open(File(traceFile.path)).use {
        contents = contents(it)
        bounds = traceBounds(it)
        it.query(
          "SELECT COALESCE(t.name, 'GPU ' || s.track_id), s.name, s.ts, s.dur FROM gpu_slice s LEFT JOIN gpu_track t ON s.track_id = t.id ORDER BY s.track_id, s.ts"
        ).rows
      }
    val events = rows.map { TraceEvent(it[0] as String, it[1] as String? ?: "", it[2] as Long, it[3] as Long? ?: 0L) }
    // Without the task tracks, the GPU slices are left out and only the time range shows.
    val tracks = if (trackBuilderConfig.shouldAddTasksTracks) events.groupBy { it.trackName }.toList() else emptyList()
    val start = events.minOfOrNull { it.startNs } ?: bounds?.first ?: 0L
    val end = events.maxOfOrNull { it.startNs + it.durationNs } ?: bounds?.second ?: 0L
    return TraceComponent(PerfettoTraceState(start, end, contents), viewConfig.title.ifEmpty { traceFile.name }, tracks)
  }

  /** The recording's time range, as the trace's metadata gives it (recordings of the stand-in device); null without. */
  private fun traceBounds(trace: TraceProcessor): Pair<Long, Long>? =
    try {
      val values = trace.query("SELECT name, int_value FROM metadata WHERE name LIKE 'trace_bounds_%'").rows.associate { it[0] as String to it[1] as Long? }
      values["trace_bounds_start_ns"]?.let { start -> values["trace_bounds_end_ns"]?.let { start to it } }
    } catch (e: TraceProcessorException) {
      null
    }

  /** The trace's processes and threads, its tracks (each process with its thread tracks, the GPU queues, the counters). */
  private fun contents(trace: TraceProcessor): TraceContents {
    val threads = trace.query("SELECT utid, tid, name, upid FROM thread ORDER BY utid").rows
    val processes =
      trace.query("SELECT upid, pid, name FROM process ORDER BY upid").rows.map { p ->
        ProcessInfo(p[2] as String? ?: "", p[1] as Long? ?: 0, threads.filter { it[3] == p[0] }.map { it[0] as Long })
      }
    val queues = trace.query("SELECT name FROM gpu_track ORDER BY id").rows.map { it[0] as String? ?: "" }
    val counters = trace.query("SELECT id, name FROM gpu_counter_track ORDER BY id").rows.associate { (it[0] as Long) to CounterInfo(it[1] as String? ?: "") }
    val threadTracks = trace.query("SELECT tt.name, t.upid FROM thread_track tt JOIN thread t ON tt.utid = t.utid").rows
    val tracks =
      processes.mapIndexed { index, process ->
        TrackElement(process.name, threadTracks.filter { it[1] == index + 1L }.map { TrackElement(it[0] as String? ?: "") })
      } + queues.map { TrackElement(it) } + counters.values.map { TrackElement(it.name) }
    return TraceContents(
      processes = processes,
      threads = threads.associate { (it[0] as Long) to ThreadInfo(it[2] as String? ?: "", it[1] as Long? ?: 0) },
      tracks = TrackList(tracks),
      data = TraceData(counters = counters, gpu = GpuData(queues = queues)),
    )
  }

  private fun show(content: Component) {
    removeAll()
    add(if (content is TraceComponent) JScrollPane(content) else content, BorderLayout.CENTER)
    currentContent = content
    revalidate()
    repaint()
  }

  override fun dispose() {
    disposed = true
  }
}
