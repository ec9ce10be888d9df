/*
 * Turns the recording choices into one Perfetto TraceConfig. createTraceConfig sets up a single
 * buffer and process stats, then walks the CPU, GPU and thermal option groups. Whole data sources
 * are added at once, but ftrace events, atrace categories, atrace apps and track-event categories
 * are only collected into lists. After the groups, those lists become one linux.ftrace source and,
 * if needed, one track_event source, each de-duplicated. Capabilities from
 * PerfettoCapabilitiesUtils decide whether device-specific GPU sources go in, and duration reads
 * back how long the result records.
 */
package com.android.tools.profiler.tasks.system

import com.android.sdklib.AndroidApiLevel
import com.android.tools.profiler.core.CaptureOptions.EndTrigger
import java.time.Duration
import perfetto.protos.DataSourceConfigOuterClass.DataSourceConfig
import perfetto.protos.GpuCounterDescriptorOuterClass.GpuCounterDescriptor.GpuCounterSpec
import perfetto.protos.ProcessStatsConfigOuterClass.ProcessStatsConfig
import perfetto.protos.TraceConfigOuterClass.TraceConfig
import perfetto.protos.TrackEventConfigOuterClass.TrackEventConfig

/** Builds the Perfetto trace config of a system trace from the options chosen for it. */
object PerfettoConfig {
  /** What to record; a null section is left out. */
  data class Options(
    val cpuOptions: CpuOptions? = CpuOptions(),
    val gpuOptions: GpuOptions? = GpuOptions(),
    val thermalOptions: ThermalOptions? = ThermalOptions(),
  ) {
    data class CpuOptions(
      /** CPU frequency and idle states, polled every [FrequencyAndIdleStatesOptions.pollInterval]; null for none. */
      val frequencyAndIdleStatesOptions: FrequencyAndIdleStatesOptions? = FrequencyAndIdleStatesOptions(),
      val schedulingDetailsEnabled: Boolean = true,
      val sysCallsEnabled: Boolean = false,
      val threadSlicesEnabled: Boolean = true,
      val filamentDataSourceEnabled: Boolean = false,
      val cpuTimingVerboseEnabled: Boolean = false,
    ) {
      /**
       * The default 250 ms poll becomes cpufreq_period_ms 250 in the linux.sys_stats source.
       */
      data class FrequencyAndIdleStatesOptions(val pollInterval: Duration = Duration.ofMillis(250))
    }

    data class GpuOptions(
      val frequencyEnabled: Boolean = true,
      val memoryEnabled: Boolean = true,
      val workPeriodEnabled: Boolean = true,
      val frameLifecycleEnabled: Boolean = true,
      val gpuCountersEnabled: Boolean = true,
      /** The GPU counters to sample while [gpuCountersEnabled]. */
      val counters: List<GpuCounterSpec> = emptyList(),
    )

    data class ThermalOptions(
      val deviceThermalStatusEnabled: Boolean = true,
      val powerManagerInterventionsEnabled: Boolean = true,
    )
  }

  /** Thermal status and GPU work periods are reported from Android 14. */
  private val THERMAL_AND_WORK_PERIOD_MIN_SDK = AndroidApiLevel(34)
  /**
   * 65536 KB, that is 64 MiB, for the single trace buffer.
   */
  private const val MAIN_BUFFER_SIZE_KB = 65536
  /**
   * 1,000,000 ns, so the chosen GPU counters are sampled every 1 ms.
   */
  private const val GPU_COUNTER_PERIOD_NS = 1_000_000L

  /**
   * The trace config for [options] on a device with [sdkVersion]:
   * - one ring buffer, process stats, and `duration_ms` from an [EndTrigger.AfterDuration] (other
   *   triggers leave the end to a stop request);
   * - ftrace events and atrace categories for the chosen CPU, GPU and thermal options, with the
   *   markers of [targetPackageName] (and of all apps with thread slices);
   * - the GPU data sources the device has, as far as [capabilities] tell (all when unknown):
   *   memory, frame timeline, render stages and the chosen GPU counters.
   */
  fun createTraceConfig(
    sdkVersion: AndroidApiLevel,
    endTrigger: EndTrigger,
    targetPackageName: String? = null,
    options: Options = Options(),
    capabilities: PerfettoCapabilities? = null,
  ): TraceConfig {
    val config = TraceConfig.newBuilder()
    // Ring buffer: once full, the oldest data is overwritten, so a long trace keeps its latest
    // part.
    config.addBuffersBuilder().apply {
      sizeKb = MAIN_BUFFER_SIZE_KB
      fillPolicy = TraceConfig.BufferConfig.FillPolicy.RING_BUFFER
    }
    // Only a fixed-duration trigger sets duration_ms; for example 10 s becomes 10000. Other
    // triggers leave it unset, and duration() then returns null because durationMs reads 0.
    if (endTrigger is EndTrigger.AfterDuration) config.setDurationMs(endTrigger.duration.toMillis().toInt())

    // Scanning all processes at start puts the processes already running when tracing begins into
    // the trace.
    config.addDataSourcesBuilder().setConfig(
      DataSourceConfig.newBuilder()
        .setName("linux.process_stats")
        .setProcessStatsConfig(ProcessStatsConfig.newBuilder().setScanAllProcessesOnStart(true))
    )

    val ftraceEvents = mutableListOf<String>()
    val atraceCategories = mutableListOf<String>()
    // Starts with the target package when one is given, so its atrace markers are recorded even
    // with no CPU options.
    val atraceApps = listOfNotNull(targetPackageName).toMutableList()
    val trackEventCategories = mutableListOf<String>()
    // True on API 34 or later; this gates the GPU work period and thermal ftrace events.
    val modernPlatform = sdkVersion >= THERMAL_AND_WORK_PERIOD_MIN_SDK

    options.cpuOptions?.let { cpu ->
      cpu.frequencyAndIdleStatesOptions?.let {
        ftraceEvents += listOf("power/cpu_frequency", "power/cpu_idle", "power/suspend_resume")
        config.addDataSourcesBuilder().configBuilder.apply {
          name = "linux.sys_stats"
          sysStatsConfigBuilder.setCpufreqPeriodMs(it.pollInterval.toMillis().toInt())
        }
      }
      if (cpu.schedulingDetailsEnabled) {
        ftraceEvents +=
          listOf("sched/sched_switch", "sched/sched_wakeup", "sched/sched_waking", "sched/sched_process_exit", "sched/sched_process_free", "task/task_newtask", "task/task_rename")
      }
      if (cpu.cpuTimingVerboseEnabled) ftraceEvents += listOf("sched/sched_blocked_reason", "sched/sched_cpu_hotplug")
      if (cpu.sysCallsEnabled) ftraceEvents += listOf("raw_syscalls/sys_enter", "raw_syscalls/sys_exit")
      if (cpu.threadSlicesEnabled) {
        atraceCategories += listOf("am", "dalvik", "gfx", "input", "view", "wm")
        // "*" enables the atrace markers of all apps; distinct() later keeps it from repeating.
        atraceApps += "*"
      }
      if (cpu.filamentDataSourceEnabled) trackEventCategories += "filament"
    }

    options.gpuOptions?.let { gpu ->
      if (gpu.frequencyEnabled) ftraceEvents += "power/gpu_frequency"
      if (gpu.memoryEnabled) {
        ftraceEvents += "gpu_mem/gpu_mem_total"
        // The ftrace event is always added, but the data source only when capabilities are unknown
        // (null) or report it; only an explicit false leaves the source out.
        if (capabilities?.hasGpuMemTotal != false) config.addDataSourcesBuilder().configBuilder.name = "android.gpu.memory"
      }
      if (gpu.workPeriodEnabled && modernPlatform) ftraceEvents += "power/gpu_work_period"
      if (gpu.frameLifecycleEnabled && capabilities?.hasFrameLifecycle != false) {
        config.addDataSourcesBuilder().configBuilder.name = "android.surfaceflinger.frametimeline"
      }
      // Render stages depend on no GPU flag: any non-null GPU group adds them unless capabilities
      // say the device lacks them.
      if (capabilities?.hasRenderStage != false) config.addDataSourcesBuilder().configBuilder.name = "gpu.renderstages"
      // An empty counter list adds no gpu.counters source, even when gpuCountersEnabled is true.
      if (gpu.gpuCountersEnabled && gpu.counters.isNotEmpty()) {
        config.addDataSourcesBuilder().configBuilder.apply {
          name = "gpu.counters"
          gpuCounterConfigBuilder.apply {
            counterPeriodNs = GPU_COUNTER_PERIOD_NS
            addAllCounterIds(gpu.counters.map { it.counterId })
          }
        }
      }
    }

    options.thermalOptions?.let { thermal ->
      if (thermal.deviceThermalStatusEnabled && modernPlatform) ftraceEvents += listOf("thermal/thermal_temperature", "thermal/cdev_update")
      if (thermal.powerManagerInterventionsEnabled) atraceCategories += "power"
    }

    // A non-empty atraceApps is enough, so a target package alone still yields a linux.ftrace
    // source.
    if (ftraceEvents.isNotEmpty() || atraceCategories.isNotEmpty() || atraceApps.isNotEmpty()) {
      config.addDataSourcesBuilder().configBuilder.apply {
        name = "linux.ftrace"
        ftraceConfigBuilder.apply {
          // Each list is de-duplicated, and the first-seen order is kept.
          ftraceEvents.distinct().forEach { addFtraceEvents(it) }
          atraceCategories.distinct().forEach { addAtraceCategories(it) }
          atraceApps.distinct().forEach { addAtraceApps(it) }
          // Compact sched encoding is on only when scheduling details are recorded, the case that
          // collects the sched events.
          if (options.cpuOptions?.schedulingDetailsEnabled == true) compactSchedBuilder.enabled = true
          setBufferSizeKb(16384)
          setDrainPeriodMs(250)
        }
      }
    }
    // Non-empty only when filamentDataSourceEnabled added "filament".
    if (trackEventCategories.isNotEmpty()) {
      config.addDataSourcesBuilder().configBuilder.apply {
        name = "track_event"
        setTrackEventConfig(TrackEventConfig.newBuilder().also { b -> trackEventCategories.forEach { b.addEnabledCategories(it) } })
      }
    }
    return config.build()
  }

  /** How long a trace with [traceConfig] records by itself; null when it records until stopped. */
  fun duration(traceConfig: TraceConfig): Duration? = traceConfig.durationMs.takeIf { it > 0 }?.let { Duration.ofMillis(it.toLong()) }
}
