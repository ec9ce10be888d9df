// Stand-in for the Perfetto trace viewer's models, which are not rebuilt here (see PerfettoView).
package com.android.tools.sherlock.common.system.perfetto.models.state

import com.android.tools.sherlock.common.system.perfetto.TimeSpan
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** A slice shown in the trace view. */
data class TraceEvent(val trackName: String, val name: String, val startNs: Long, val durationNs: Long)

/** A process of the trace with the ids (utid) of its threads. */
data class ProcessInfo(val name: String, val pid: Long, val utids: List<Long>)

/** A thread of the trace. */
data class ThreadInfo(val tName: String, val tid: Long)

/** A track of the trace view, with the tracks grouped under it. */
data class TrackElement(val name: String, val children: List<TrackElement> = emptyList())

data class TrackList(val elements: List<TrackElement> = emptyList())

/** A counter track of the trace. */
data class CounterInfo(val name: String)

/** The GPU queues (render stage tracks) and Vulkan API events of the trace. */
data class GpuData(val queues: List<String> = emptyList(), val vkApiEvents: List<TraceEvent> = emptyList())

/** The frame layers (SurfaceFlinger) of the trace. */
data class FrameData(val layers: List<String> = emptyList())

data class TraceData(val frame: FrameData = FrameData(), val counters: Map<Long, CounterInfo> = emptyMap(), val gpu: GpuData = GpuData())

/** What the trace view read from the trace besides its slices: processes, threads, tracks and data. */
data class TraceContents(
  val processes: List<ProcessInfo> = emptyList(),
  val threads: Map<Long, ThreadInfo> = emptyMap(),
  val tracks: TrackList = TrackList(),
  val data: TraceData = TraceData(),
  val vsync: TraceEvent? = null,
)

/** What a loaded trace view shows and has selected; [traceStartNs]..[traceEndNs] is the trace's time range. */
class PerfettoTraceState(val traceStartNs: Long, val traceEndNs: Long, private val contents: TraceContents = TraceContents()) {
  val processes: List<ProcessInfo>
    get() = contents.processes

  val tracks: TrackList
    get() = contents.tracks

  val data: TraceData
    get() = contents.data

  /** The VSync track's first event; the stand-in traces have none. */
  val vsync: TraceEvent?
    get() = contents.vsync

  /** The trace's time range. */
  val traceTime: TimeSpan
    get() = TimeSpan(traceStartNs, traceEndNs)

  /** The part of the trace the view shows; the whole trace until it is zoomed or scrolled. */
  @Volatile
  var visibleTime: TimeSpan = traceTime
    private set

  /** The view repaints when the visible time changes. */
  internal var onVisibleTimeChanged: () -> Unit = {}

  /** Shows [span] (bounded by the trace); false when that is what the view shows already. */
  fun setVisibleTime(span: TimeSpan): Boolean {
    val bounded = span.boundedBy(traceTime)
    if (bounded == visibleTime || bounded.durationNs <= 0) return false
    visibleTime = bounded
    onVisibleTimeChanged()
    return true
  }

  fun getThreadInfo(utid: Long): ThreadInfo? = contents.threads[utid]

  private val _eventSelection = MutableStateFlow<TraceEvent?>(null)
  private val _trackSelection = MutableStateFlow<String?>(null)

  /** The selected slice. */
  val eventSelection: StateFlow<TraceEvent?> = _eventSelection.asStateFlow()

  /** The name of the selected track. */
  val trackSelection: StateFlow<String?> = _trackSelection.asStateFlow()

  val selectedEvent: TraceEvent?
    get() = eventSelection.value

  /** Selects [event] (null: nothing) and its track. */
  fun selectEvent(event: TraceEvent?) {
    _trackSelection.value = event?.trackName
    _eventSelection.value = event
  }
}
