// Stand-in for the Perfetto protos (perfetto.protos), the maker's package: the data source config and the
// per-source configs the program builds, on the protobuf stand-in (text format only). Field names and
// numbers as in Perfetto's protos; only the fields the program sets or reads.
package perfetto.protos

import com.google.protobuf.FieldSpec
import com.google.protobuf.FieldSpec.Kind
import com.google.protobuf.GeneratedMessage

object DataSourceConfigOuterClass {
  class DataSourceConfig private constructor(values: Map<String, Any>) : GeneratedMessage(SPECS, values) {
    val name: String get() = get("name", "")
    val ftraceConfig: FtraceConfigOuterClass.FtraceConfig
      get() = get("ftrace_config", FtraceConfigOuterClass.FtraceConfig.newBuilder().build())
    val gpuCounterConfig: GpuCounterConfigOuterClass.GpuCounterConfig
      get() = get("gpu_counter_config", GpuCounterConfigOuterClass.GpuCounterConfig.newBuilder().build())

    class Builder internal constructor() : GeneratedMessage.Builder<DataSourceConfig>(SPECS) {
      var name: String
        get() = get("name", "")
        set(value) = set("name", value)

      fun setName(value: String) = apply { name = value }

      val ftraceConfigBuilder: FtraceConfigOuterClass.FtraceConfig.Builder
        get() = builder("ftrace_config")

      val gpuCounterConfigBuilder: GpuCounterConfigOuterClass.GpuCounterConfig.Builder
        get() = builder("gpu_counter_config")

      val sysStatsConfigBuilder: SysStatsConfigOuterClass.SysStatsConfig.Builder
        get() = builder("sys_stats_config")

      fun setProcessStatsConfig(value: ProcessStatsConfigOuterClass.ProcessStatsConfig.Builder) = apply { set("process_stats_config", value) }

      fun setTrackEventConfig(value: TrackEventConfigOuterClass.TrackEventConfig.Builder) = apply { set("track_event_config", value) }

      override fun build() = DataSourceConfig(builtValues())
    }

    companion object {
      @JvmStatic fun newBuilder() = Builder()

      /**
       * Builds a new message on every call, whereas protobuf-java's generated getDefaultInstance
       * returns one shared instance.
       */
      @JvmStatic fun getDefaultInstance() = newBuilder().build()

      private val SPECS =
        listOf(
          FieldSpec("name", 1, Kind.STRING),
          FieldSpec("target_buffer", 2, Kind.INT32),
          FieldSpec("ftrace_config", 100, Kind.MESSAGE, newBuilder = { FtraceConfigOuterClass.FtraceConfig.newBuilder() }),
          FieldSpec("process_stats_config", 103, Kind.MESSAGE, newBuilder = { ProcessStatsConfigOuterClass.ProcessStatsConfig.newBuilder() }),
          FieldSpec("sys_stats_config", 104, Kind.MESSAGE, newBuilder = { SysStatsConfigOuterClass.SysStatsConfig.newBuilder() }),
          FieldSpec("gpu_counter_config", 108, Kind.MESSAGE, newBuilder = { GpuCounterConfigOuterClass.GpuCounterConfig.newBuilder() }),
          FieldSpec("track_event_config", 113, Kind.MESSAGE, newBuilder = { TrackEventConfigOuterClass.TrackEventConfig.newBuilder() }),
        )
    }
  }
}

object FtraceConfigOuterClass {
  class FtraceConfig private constructor(values: Map<String, Any>) : GeneratedMessage(SPECS, values) {
    val ftraceEventsList: List<String> get() = getList("ftrace_events")
    val atraceAppsList: List<String> get() = getList("atrace_apps")

    class Builder internal constructor() : GeneratedMessage.Builder<FtraceConfig>(SPECS) {
      fun addFtraceEvents(value: String) = apply { add("ftrace_events", value) }

      fun addAtraceCategories(value: String) = apply { add("atrace_categories", value) }

      fun addAtraceApps(value: String) = apply { add("atrace_apps", value) }

      fun setBufferSizeKb(value: Int) = apply { set("buffer_size_kb", value) }

      fun setDrainPeriodMs(value: Int) = apply { set("drain_period_ms", value) }

      val compactSchedBuilder: CompactSchedConfig.Builder
        get() = builder("compact_sched")

      override fun build() = FtraceConfig(builtValues())
    }

    class CompactSchedConfig private constructor(values: Map<String, Any>) : GeneratedMessage(COMPACT_SCHED_SPECS, values) {
      class Builder internal constructor() : GeneratedMessage.Builder<CompactSchedConfig>(COMPACT_SCHED_SPECS) {
        var enabled: Boolean
          get() = get("enabled", false)
          set(value) = set("enabled", value)

        override fun build() = CompactSchedConfig(builtValues())
      }

      companion object {
        @JvmStatic fun newBuilder() = Builder()
      }
    }

    companion object {
      @JvmStatic fun newBuilder() = Builder()

      private val COMPACT_SCHED_SPECS = listOf(FieldSpec("enabled", 1, Kind.BOOL))
      private val SPECS =
        listOf(
          FieldSpec("ftrace_events", 1, Kind.STRING, repeated = true),
          FieldSpec("atrace_categories", 2, Kind.STRING, repeated = true),
          FieldSpec("atrace_apps", 3, Kind.STRING, repeated = true),
          FieldSpec("buffer_size_kb", 10, Kind.INT32),
          FieldSpec("drain_period_ms", 11, Kind.INT32),
          FieldSpec("compact_sched", 12, Kind.MESSAGE, newBuilder = { CompactSchedConfig.newBuilder() }),
        )
    }
  }
}

object GpuCounterConfigOuterClass {
  class GpuCounterConfig private constructor(values: Map<String, Any>) : GeneratedMessage(SPECS, values) {
    val counterPeriodNs: Long get() = get("counter_period_ns", 0L)
    val counterIdsList: List<Int> get() = getList("counter_ids")

    class Builder internal constructor() : GeneratedMessage.Builder<GpuCounterConfig>(SPECS) {
      var counterPeriodNs: Long
        get() = get("counter_period_ns", 0L)
        set(value) = set("counter_period_ns", value)

      fun addAllCounterIds(values: Iterable<Int>) = apply { values.forEach { add("counter_ids", it) } }

      override fun build() = GpuCounterConfig(builtValues())
    }

    companion object {
      @JvmStatic fun newBuilder() = Builder()

      private val SPECS =
        listOf(
          FieldSpec("counter_period_ns", 1, Kind.INT64),
          FieldSpec("counter_ids", 2, Kind.INT32, repeated = true),
        )
    }
  }
}

object ProcessStatsConfigOuterClass {
  class ProcessStatsConfig private constructor(values: Map<String, Any>) : GeneratedMessage(SPECS, values) {
    class Builder internal constructor() : GeneratedMessage.Builder<ProcessStatsConfig>(SPECS) {
      fun setScanAllProcessesOnStart(value: Boolean) = apply { set("scan_all_processes_on_start", value) }

      override fun build() = ProcessStatsConfig(builtValues())
    }

    companion object {
      @JvmStatic fun newBuilder() = Builder()

      private val SPECS =
        listOf(
          FieldSpec("scan_all_processes_on_start", 3, Kind.BOOL),
          FieldSpec("proc_stats_poll_ms", 4, Kind.INT32),
        )
    }
  }
}

object SysStatsConfigOuterClass {
  class SysStatsConfig private constructor(values: Map<String, Any>) : GeneratedMessage(SPECS, values) {

    class Builder internal constructor() : GeneratedMessage.Builder<SysStatsConfig>(SPECS) {
      fun setCpufreqPeriodMs(value: Int) = apply { set("cpufreq_period_ms", value) }

      override fun build() = SysStatsConfig(builtValues())
    }

    companion object {
      @JvmStatic fun newBuilder() = Builder()

      private val SPECS = listOf(FieldSpec("cpufreq_period_ms", 7, Kind.INT32))
    }
  }
}

object TrackEventConfigOuterClass {
  class TrackEventConfig private constructor(values: Map<String, Any>) : GeneratedMessage(SPECS, values) {

    class Builder internal constructor() : GeneratedMessage.Builder<TrackEventConfig>(SPECS) {
      fun addDisabledCategories(value: String) = apply { add("disabled_categories", value) }

      fun addEnabledCategories(value: String) = apply { add("enabled_categories", value) }

      override fun build() = TrackEventConfig(builtValues())
    }

    companion object {
      @JvmStatic fun newBuilder() = Builder()

      private val SPECS =
        listOf(
          FieldSpec("disabled_categories", 1, Kind.STRING, repeated = true),
          FieldSpec("enabled_categories", 2, Kind.STRING, repeated = true),
        )
    }
  }
}
