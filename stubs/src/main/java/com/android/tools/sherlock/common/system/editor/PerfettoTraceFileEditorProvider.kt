// Stand-in for the Perfetto trace editor of the trace viewer, which is not rebuilt here: a trace file
// (`.perfetto-trace`, `.pftrace`, `.perfetto`, `.trace`) opens in a tab that shows the trace view
// (PerfettoView) beside the list of the trace's tracks, read through the trace processor stand-in.
package com.android.tools.sherlock.common.system.editor

import com.android.tools.sherlock.common.system.perfetto.models.tracks.common.TrackBuilderConfig
import com.android.tools.sherlock.common.system.views.perfetto.PerfettoView
import com.android.tools.sherlock.common.system.views.perfetto.PerfettoViewConfig
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import java.awt.Dimension
import java.io.File
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import perfetto.traceprocessor.TraceProcessor

class PerfettoTraceFileEditorProvider : FileEditorProvider {
  override fun accept(project: Project, file: VirtualFile): Boolean = !file.isDirectory && file.extension in EXTENSIONS

  override fun createEditor(project: Project, file: VirtualFile): FileEditor = PerfettoTraceFileEditor(project, file)

  override fun getEditorTypeId() = "perfetto-trace-editor"

  override fun getPolicy() = FileEditorPolicy.HIDE_DEFAULT_EDITOR

  private companion object {
    val EXTENSIONS = setOf("perfetto-trace", "pftrace", "perfetto", "trace")
  }
}

class PerfettoTraceFileEditor(project: Project, override val file: VirtualFile) : FileEditor {
  private val view = PerfettoView(this, project, file, PerfettoViewConfig(title = file.name), TrackBuilderConfig(shouldAddTasksTracks = true))

  private val component: JComponent =
    JSplitPane(JSplitPane.HORIZONTAL_SPLIT, JScrollPane(JList(tracks().toTypedArray())).apply {
      border = BorderFactory.createTitledBorder("Tracks")
      preferredSize = Dimension(280, 200)
    }, view).apply { dividerLocation = 280 }

  init {
    Disposer.register(this, view)
  }

  /** The trace's tracks: each process with its threads, the GPU tracks and the counter tracks. */
  private fun tracks(): List<String> =
    try {
      TraceProcessor.open(File(file.path)).use { trace ->
        val processes =
          trace.query("SELECT p.name, p.pid, t.name FROM process p LEFT JOIN thread t ON t.upid = p.upid ORDER BY p.upid, t.utid").rows
            .groupBy({ "${it[0]} (${it[1]})" }, { it[2] as String? })
            .flatMap { (process, threads) -> listOf(process) + threads.filterNotNull().map { "    $it" } }
        val gpu = trace.query("SELECT name FROM gpu_track ORDER BY id").rows.map { "GPU: ${it[0]}" }
        val counters = trace.query("SELECT name FROM gpu_counter_track ORDER BY id").rows.map { "Counter: ${it[0]}" }
        (processes + gpu + counters).ifEmpty { listOf("No tracks") }
      }
    } catch (e: Exception) {
      listOf("Not a trace: ${e.message}")
    }

  override fun getComponent(): JComponent = component

  override fun getName() = "Trace"

  override fun dispose() {}
}
