// Stand-in for the Perfetto protos (perfetto.protos), the maker's package: the trace config messages the
// program builds and parses, on the protobuf stand-in (text format only). Field names and numbers as in
// Perfetto's trace_config.proto; only the fields the program sets or reads.
package perfetto.protos

import com.google.protobuf.FieldSpec
import com.google.protobuf.FieldSpec.Kind
import com.google.protobuf.GeneratedMessage

/**
 * Builds the trace config messages from field tables, so only the fields listed there exist. The
 * builders have no clear or has methods, and no plain-message overload for producers or the
 * incremental state config, all of which protobuf's generated builders give for every field.
 */
object TraceConfigOuterClass {
  class TraceConfig private constructor(values: Map<String, Any>) : GeneratedMessage(SPECS, values) {
    val buffersList: List<BufferConfig> get() = getList("buffers")
    val buffersCount: Int get() = buffersList.size
    val dataSourcesList: List<DataSource> get() = getList("data_sources")
    val durationMs: Int get() = get("duration_ms", 0)

    fun hasDurationMs() = has("duration_ms")

    class Builder internal constructor() : GeneratedMessage.Builder<TraceConfig>(SPECS) {
      fun addBuffers(value: BufferConfig) = apply { add("buffers", value) }

      fun addBuffers(value: BufferConfig.Builder) = apply { add("buffers", value) }

      fun addBuffersBuilder(): BufferConfig.Builder = addBuilder("buffers")

      fun addDataSources(value: DataSource) = apply { add("data_sources", value) }

      fun addDataSources(value: DataSource.Builder) = apply { add("data_sources", value) }

      fun addDataSourcesBuilder(): DataSource.Builder = addBuilder("data_sources")

      fun setDurationMs(value: Int) = apply { set("duration_ms", value) }

      fun addProducers(value: ProducerConfig.Builder) = apply { add("producers", value) }

      fun setWriteIntoFile(value: Boolean) = apply { set("write_into_file", value) }

      fun setFlushPeriodMs(value: Int) = apply { set("flush_period_ms", value) }

      fun setIncrementalStateConfig(value: IncrementalStateConfig.Builder) = apply { set("incremental_state_config", value) }

      override fun build() = TraceConfig(builtValues())
    }

    class BufferConfig private constructor(values: Map<String, Any>) : GeneratedMessage(BUFFER_SPECS, values) {
      val sizeKb: Int get() = get("size_kb", 0)
      val fillPolicy: FillPolicy get() = get("fill_policy", FillPolicy.UNSPECIFIED)

      /**
       * Has no getNumber or forNumber, unlike a generated protobuf enum.
       */
      enum class FillPolicy { UNSPECIFIED, RING_BUFFER, DISCARD }

      class Builder internal constructor() : GeneratedMessage.Builder<BufferConfig>(BUFFER_SPECS) {
        var sizeKb: Int
          get() = get("size_kb", 0)
          set(value) = set("size_kb", value)

        var fillPolicy: FillPolicy
          get() = get("fill_policy", FillPolicy.UNSPECIFIED)
          set(value) = set("fill_policy", value)

        fun setSizeKb(value: Int) = apply { sizeKb = value }

        fun setFillPolicy(value: FillPolicy) = apply { fillPolicy = value }

        override fun build() = BufferConfig(builtValues())
      }

      companion object {
        @JvmStatic fun newBuilder() = Builder()
      }
    }

    class DataSource private constructor(values: Map<String, Any>) : GeneratedMessage(DATA_SOURCE_SPECS, values) {
      val config: DataSourceConfigOuterClass.DataSourceConfig
        get() = get("config", DataSourceConfigOuterClass.DataSourceConfig.getDefaultInstance())

      class Builder internal constructor() : GeneratedMessage.Builder<DataSource>(DATA_SOURCE_SPECS) {
        val configBuilder: DataSourceConfigOuterClass.DataSourceConfig.Builder
          get() = builder("config")

        fun setConfig(value: DataSourceConfigOuterClass.DataSourceConfig.Builder) = apply { set("config", value) }

        fun setConfig(value: DataSourceConfigOuterClass.DataSourceConfig) = apply { set("config", value) }

        override fun build() = DataSource(builtValues())
      }

      companion object {
        @JvmStatic fun newBuilder() = Builder()
      }
    }

    /**
     * Exposes none of its fields for reading. TraceConfig likewise reads back no producers,
     * write_into_file, flush_period_ms or incremental_state_config, where generated messages have
     * a getter for each.
     */
    class ProducerConfig private constructor(values: Map<String, Any>) : GeneratedMessage(PRODUCER_SPECS, values) {

      class Builder internal constructor() : GeneratedMessage.Builder<ProducerConfig>(PRODUCER_SPECS) {
        fun setProducerName(value: String) = apply { set("producer_name", value) }

        fun setShmSizeKb(value: Int) = apply { set("shm_size_kb", value) }

        fun setPageSizeKb(value: Int) = apply { set("page_size_kb", value) }

        override fun build() = ProducerConfig(builtValues())
      }

      companion object {
        @JvmStatic fun newBuilder() = Builder()
      }
    }

    class IncrementalStateConfig private constructor(values: Map<String, Any>) : GeneratedMessage(INCREMENTAL_SPECS, values) {
      class Builder internal constructor() : GeneratedMessage.Builder<IncrementalStateConfig>(INCREMENTAL_SPECS) {
        fun setClearPeriodMs(value: Int) = apply { set("clear_period_ms", value) }

        override fun build() = IncrementalStateConfig(builtValues())
      }

      companion object {
        @JvmStatic fun newBuilder() = Builder()
      }
    }

    companion object {
      @JvmStatic fun newBuilder() = Builder()

      private val BUFFER_SPECS =
        listOf(
          FieldSpec("size_kb", 1, Kind.INT32),
          FieldSpec("fill_policy", 4, Kind.ENUM, enumClass = BufferConfig.FillPolicy::class.java),
        )
      /**
       * producer_name_filter, like file_write_period_ms in SPECS, has no getter or setter here,
       * unlike in the generated classes.
       */
      private val DATA_SOURCE_SPECS =
        listOf(
          FieldSpec("config", 1, Kind.MESSAGE, newBuilder = { DataSourceConfigOuterClass.DataSourceConfig.newBuilder() }),
          FieldSpec("producer_name_filter", 2, Kind.STRING, repeated = true),
        )
      private val PRODUCER_SPECS =
        listOf(
          FieldSpec("producer_name", 1, Kind.STRING),
          FieldSpec("shm_size_kb", 2, Kind.INT32),
          FieldSpec("page_size_kb", 3, Kind.INT32),
        )
      private val INCREMENTAL_SPECS = listOf(FieldSpec("clear_period_ms", 1, Kind.INT32))
      private val SPECS =
        listOf(
          FieldSpec("buffers", 1, Kind.MESSAGE, repeated = true, newBuilder = { BufferConfig.newBuilder() }),
          FieldSpec("data_sources", 2, Kind.MESSAGE, repeated = true, newBuilder = { DataSource.newBuilder() }),
          FieldSpec("duration_ms", 3, Kind.INT32),
          FieldSpec("producers", 6, Kind.MESSAGE, repeated = true, newBuilder = { ProducerConfig.newBuilder() }),
          FieldSpec("file_write_period_ms", 9, Kind.INT32),
          FieldSpec("incremental_state_config", 21, Kind.MESSAGE, newBuilder = { IncrementalStateConfig.newBuilder() }),
          FieldSpec("write_into_file", 29, Kind.BOOL),
          FieldSpec("flush_period_ms", 38, Kind.INT32),
        )
    }
  }
}
