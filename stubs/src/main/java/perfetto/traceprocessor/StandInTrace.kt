// Stand-in for a Perfetto trace file, whose recorder (the device's traced) and format are not rebuilt here:
// a SQLite database holding the subset of trace processor's tables that the project's SQL reads. The stand-in
// device writes one for a benchmark replay; TraceProcessor, perfetto-cropper and perfetto-gpu-counters read it.
package perfetto.traceprocessor

import java.io.File
import java.sql.Connection
import java.sql.DriverManager

/**
 * Writes a SQLite database holding a few of trace processor's tables, each with only some of their
 * columns, instead of a protobuf trace. Rows added through one instance are kept only when close
 * commits them, while execute runs each statement in its own autocommitted transaction.
 */
class StandInTrace private constructor(private val connection: Connection) : AutoCloseable {
  fun process(upid: Long, pid: Long, name: String) = insert("INSERT INTO process(upid, pid, name) VALUES (?, ?, ?)", upid, pid, name)

  fun thread(utid: Long, tid: Long, name: String, upid: Long) =
    insert("INSERT INTO thread(utid, tid, name, upid) VALUES (?, ?, ?, ?)", utid, tid, name, upid)

  fun threadTrack(id: Long, name: String, utid: Long) = insert("INSERT INTO thread_track(id, name, utid) VALUES (?, ?, ?)", id, name, utid)

  fun slice(ts: Long, dur: Long, trackId: Long, name: String) =
    insert("INSERT INTO slice(ts, dur, track_id, name) VALUES (?, ?, ?, ?)", ts, dur, trackId, name)

  fun gpuTrack(id: Long, name: String) = insert("INSERT INTO gpu_track(id, name) VALUES (?, ?)", id, name)

  fun gpuSlice(
    ts: Long,
    dur: Long,
    trackId: Long,
    name: String,
    frameId: Long?,
    submissionId: Long?,
    renderPass: Long?,
    renderPassName: String?,
    commandBuffer: Long? = null,
  ) =
    insert(
      "INSERT INTO gpu_slice(ts, dur, track_id, name, frame_id, submission_id, render_pass, render_pass_name, command_buffer) " +
        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
      ts, dur, trackId, name, frameId, submissionId, renderPass, renderPassName, commandBuffer,
    )

  fun gpuCounterTrack(id: Long, name: String, gpuId: Long = 0, description: String = "") =
    insert("INSERT INTO gpu_counter_track(id, name, gpu_id, description) VALUES (?, ?, ?, ?)", id, name, gpuId, description)

  fun counter(ts: Long, trackId: Long, value: Double) = insert("INSERT INTO counter(ts, track_id, value) VALUES (?, ?, ?)", ts, trackId, value)

  /** A counter's descriptor, as the GPU producer announces it; units and groups are enum names of gpu_counter_descriptor.proto. */
  fun gpuCounterSpec(
    counterId: Long,
    name: String,
    description: String = "",
    numeratorUnits: List<String> = emptyList(),
    denominatorUnits: List<String> = emptyList(),
    groups: List<String> = emptyList(),
  ) =
    insert(
      "INSERT INTO gpu_counter_descriptor(counter_id, name, description, numerator_units, denominator_units, groups) VALUES (?, ?, ?, ?, ?, ?)",
      counterId, name, description, numeratorUnits.joinToString(","), denominatorUnits.joinToString(","), groups.joinToString(","),
    )

  private fun insert(sql: String, vararg values: Any?) {
    connection.prepareStatement(sql).use { statement ->
      values.forEachIndexed { index, value -> statement.setObject(index + 1, value) }
      statement.executeUpdate()
    }
  }

  /** Writes everything inserted so far. */
  override fun close() {
    connection.commit()
    connection.close()
  }

  companion object {
    /** The tables, named and typed as trace processor's (only the columns read here). */
    val SCHEMA: List<String> =
      listOf(
        "CREATE TABLE process(upid INTEGER PRIMARY KEY, pid INTEGER, name TEXT)",
        "CREATE TABLE thread(utid INTEGER PRIMARY KEY, tid INTEGER, name TEXT, upid INTEGER)",
        "CREATE TABLE thread_track(id INTEGER PRIMARY KEY, name TEXT, utid INTEGER)",
        "CREATE TABLE slice(id INTEGER PRIMARY KEY, ts INTEGER, dur INTEGER, track_id INTEGER, name TEXT)",
        "CREATE TABLE gpu_track(id INTEGER PRIMARY KEY, name TEXT)",
        "CREATE TABLE gpu_slice(id INTEGER PRIMARY KEY, ts INTEGER, dur INTEGER, track_id INTEGER, name TEXT, frame_id INTEGER, " +
          "submission_id INTEGER, render_pass INTEGER, render_pass_name TEXT, command_buffer INTEGER)",
        "CREATE TABLE gpu_counter_track(id INTEGER PRIMARY KEY, name TEXT, gpu_id INTEGER, description TEXT)",
        "CREATE TABLE counter(id INTEGER PRIMARY KEY, ts INTEGER, track_id INTEGER, value REAL)",
        "CREATE TABLE gpu_counter_descriptor(counter_id INTEGER, name TEXT, description TEXT, numerator_units TEXT, " +
          "denominator_units TEXT, groups TEXT)",
      )

    /** A new, empty trace at [file] (replacing what is there). */
    fun create(file: File): StandInTrace {
      file.delete()
      val connection = DriverManager.getConnection("jdbc:sqlite:${file.absolutePath}")
      connection.createStatement().use { statement -> SCHEMA.forEach { statement.executeUpdate(it) } }
      connection.autoCommit = false
      return StandInTrace(connection)
    }

    /** An existing trace at [file], to add to or change. */
    fun open(file: File): StandInTrace =
      StandInTrace(DriverManager.getConnection("jdbc:sqlite:${file.absolutePath}").apply { autoCommit = false })

    /** Runs [sql] on the trace at [file] (for changes such as cropping). */
    fun execute(file: File, vararg sql: String) {
      DriverManager.getConnection("jdbc:sqlite:${file.absolutePath}").use { connection ->
        connection.createStatement().use { statement -> sql.forEach { statement.executeUpdate(it) } }
      }
    }
  }
}
