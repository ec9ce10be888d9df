/*
 * Finds the trace view inside the selected editor, reads its parsed trace state and logs a JSON
 * summary of it. actionPerformed walks from the project to the selected editor, then to a
 * PerfettoView in that editor's Swing tree, then to its TraceComponent content. At the first
 * missing link it logs a warning and returns. serializeState reduces the state to presence flags
 * plus process and thread names in the private TraceStateDump shape, which Gson writes as JSON.
 * hasTrack searches the nested track tree for the track flags. The action keeps no state of its
 * own between invocations.
 */
package com.google.sherlock.testing

import androidx.compose.runtime.internal.StabilityInferred
import com.android.tools.sherlock.common.system.perfetto.models.state.PerfettoTraceState
import com.android.tools.sherlock.common.system.perfetto.models.state.TrackElement
import com.android.tools.sherlock.common.system.views.perfetto.PerfettoView
import com.android.tools.sherlock.common.system.views.perfetto.trace.TraceComponent
import com.google.gson.Gson
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.util.ui.UIUtil

/**
 * Action to verify parsed trace data in the current PerfettoView.
 */
@StabilityInferred(parameters = 0)
class DumpTraceStateForTestingAction : AnAction() {
    companion object {
        private val LOG = logger<DumpTraceStateForTestingAction>()
    }

    /**
     * Gson takes JSON keys from these property names, so renaming a property changes the keys in
     * the logged output.
     */
    private data class TraceStateDump(
        val durationNs: Long,
        val hasVsync: Boolean,
        val hasFrameEvents: Boolean,
        val hasGpuMemory: Boolean,
        val hasVulkanQueues: Boolean,
        val hasSurfaceFlingerTrack: Boolean,
        val hasGpuMemoryTrack: Boolean,
        val hasVulkanEventsTrack: Boolean,
        val processes: List<ProcessDump>
    ) {
        data class ProcessDump(val name: String, val threads: List<ThreadDump>)
        data class ThreadDump(val name: String)
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project
        if (project == null) {
            LOG.warn("DumpTraceStateForTestingAction: project is null")
            return
        }

        val selectedEditor = FileEditorManager.getInstance(project).selectedEditor
        if (selectedEditor == null) {
            LOG.warn("DumpTraceStateForTestingAction: selectedEditor is null")
            return
        }

        // The search covers the editor component and its descendants, so the view may be nested at
        // any depth inside the editor UI.
        val perfettoView = UIUtil.findComponentOfType(selectedEditor.getComponent(), PerfettoView::class.java)
        if (perfettoView == null) {
            LOG.warn("DumpTraceStateForTestingAction: PerfettoView not found in component tree of ${selectedEditor.getComponent().javaClass.name}")
            return
        }

        // Read the backing state directly from TraceComponent.
        val traceComponent = perfettoView.currentContent as? TraceComponent
        // The safe cast turns any other content type, or null content, into null, so the action
        // stops here with a warning naming the actual class.
        if (traceComponent == null) {
            LOG.warn("DumpTraceStateForTestingAction: currentContent is not TraceComponent (was ${perfettoView.currentContent?.javaClass?.name})")
            return
        }

        val tracedState = traceComponent.state

        val json = serializeState(tracedState)
        // The JSON is logged at info level behind a fixed prefix, so log readers can find it by
        // that prefix.
        LOG.info("VerifyTraceData: $json")
    }

    private fun serializeState(state: PerfettoTraceState): String {
        // utids with no thread info are dropped by mapNotNull, so a process may list fewer threads
        // than utids, or none at all.
        val dumpProcesses = state.processes.map { process ->
            val dumpThreads = process.utids.mapNotNull { utid ->
                state.getThreadInfo(utid)
            }.map { thread ->
                TraceStateDump.ThreadDump(name = thread.tName)
            }
            TraceStateDump.ProcessDump(name = process.name, threads = dumpThreads)
        }

        val dump = TraceStateDump(
            durationNs = state.traceTime.durationNs,
            hasVsync = state.vsync != null,
            hasFrameEvents = state.data.frame.layers.isNotEmpty(),
            hasGpuMemory = state.data.counters.values.any {
                // Substring match ignoring case, so a counter named "Total gpu memory usage" sets
                // the flag.
                it.name.contains("GPU Memory", ignoreCase = true)
            },
            hasVulkanQueues = state.data.gpu.queues.isNotEmpty() || state.data.gpu.vkApiEvents.isNotEmpty(),
            hasSurfaceFlingerTrack = hasTrack(state.tracks.elements, "SurfaceFlinger"),
            hasGpuMemoryTrack = hasTrack(state.tracks.elements, "GPU Memory"),
            hasVulkanEventsTrack = hasTrack(state.tracks.elements, "Vulkan Events"),
            processes = dumpProcesses,
        )
        return Gson().toJson(dump)
    }

    /** Whether a track named [name] (ignoring case) is among [elements] or the tracks under them. */
    private fun hasTrack(elements: List<TrackElement>, name: String): Boolean =
        elements.any { it.name.contains(name, ignoreCase = true) || hasTrack(it.children, name) }

}
