// Stand-in for Perfetto's trace processor, which is not rebuilt here: it opens a stand-in trace (a SQLite file
// with Perfetto-named tables, see StandInTrace) and runs SQL on it, as the real one runs SQL on a loaded trace.
package perfetto.traceprocessor

import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import org.sqlite.SQLiteConfig

/** The rows of one query, each cell a Long, Double, String, ByteArray or null. */
class QueryResult(val columnNames: List<String>, val rows: List<List<Any?>>)

/** Thrown when the trace can't be opened or a query fails, with the trace processor's message. */
class TraceProcessorException(message: String, cause: Throwable? = null) : Exception(message, cause)

class TraceProcessor private constructor(private val connection: Connection) : AutoCloseable {
  /** Runs [sql] (one statement) on the trace. */
  @Synchronized
  fun query(sql: String): QueryResult =
    try {
      connection.createStatement().use { statement ->
        statement.executeQuery(sql).use { resultSet ->
          val meta = resultSet.metaData
          val names = (1..meta.columnCount).map { meta.getColumnLabel(it) }
          val rows = mutableListOf<List<Any?>>()
          while (resultSet.next()) {
            rows +=
              (1..meta.columnCount).map { column ->
                when (val value = resultSet.getObject(column)) {
                  is Int -> value.toLong()
                  is Float -> value.toDouble()
                  else -> value
                }
              }
          }
          QueryResult(names, rows)
        }
      }
    } catch (e: java.sql.SQLException) {
      throw TraceProcessorException("Query failed: ${e.message}", e)
    }

  override fun close() = connection.close()

  companion object {
    /** Loads [trace]; fails when it is missing or not a stand-in trace. */
    fun open(trace: File): TraceProcessor {
      if (!trace.isFile) throw TraceProcessorException("Trace file not found: $trace")
      val connection =
        try {
          DriverManager.getConnection("jdbc:sqlite:${trace.absolutePath}", SQLiteConfig().apply { setReadOnly(true) }.toProperties())
        } catch (e: Exception) {
          throw TraceProcessorException("Failed to open trace $trace: ${e.message}", e)
        }
      val processor = TraceProcessor(connection)
      try {
        // A file without a gpu_slice table is rejected here, unlike Perfetto's trace processor,
        // which always defines gpu_slice (empty when the trace holds no GPU data) and so never
        // fails a trace on that ground.
        processor.query("SELECT count(*) FROM gpu_slice")
      } catch (e: TraceProcessorException) {
        processor.close()
        throw TraceProcessorException("Not a trace: $trace", e)
      }
      return processor
    }
  }
}
