/*
 * Converts Perfetto capture settings between an in-memory value and an IntelliJ BaseState tree
 * that the platform can persist. PersistedState holds either custom proto text or CPU, GPU and
 * thermal settings, plus GPU counter lists keyed by device. toPerfettoConfigState rebuilds the
 * value from the tree, and setState writes a value back into it. Each nested state class seeds its
 * defaults from a freshly built option object, so untouched fields match those option defaults.
 */
package com.google.sherlock.workflow.capture.newcapture.ui.perfetto

import com.android.tools.profiler.tasks.system.PerfettoConfig.Options
import com.android.tools.profiler.tasks.system.PerfettoConfig.Options.CpuOptions
import com.android.tools.profiler.tasks.system.PerfettoConfig.Options.GpuOptions
import com.android.tools.profiler.tasks.system.PerfettoConfig.Options.ThermalOptions
import com.intellij.openapi.components.BaseState
import java.time.Duration

/**
 * Represents Perfetto data source configs in a way that can be persisted to disk.
 */
data class PerfettoConfigState(
  var customProtoText: String? = null,
  var options: Options? = null,
  var deviceGpuCounters: Map<String, List<Int>> = emptyMap(),
) {
  /**
   * Construction throws IllegalArgumentException when both are set, so toPerfettoConfigState
   * builds options only when the text is null.
   */
  init {
    // A custom proto text and structured options are mutually exclusive.
    require(customProtoText == null || options == null) }

  class PersistedState : BaseState() {
    var customProtoText by string()
    var cpu by property(CpuState())
    var gpu by property(GpuState())
    var thermal by property(ThermalState())
    var deviceGpuCounters by list<DeviceCountersState>()

    fun toPerfettoConfigState(): PerfettoConfigState {
      // Blank text such as "" or "  " becomes null, so the "" that setState stores for a missing
      // text reads back as structured options.
      val customProtoText = customProtoText?.ifBlank { null }
      val options =
        if (customProtoText == null) {
          Options(
            cpuOptions = cpu.toCpuOptions(),
            gpuOptions = gpu.toGpuOptions(),
            thermalOptions = thermal.toThermalOptions(),
          )
        } else {
          null
        }
      // Entries whose deviceId is null or blank are dropped, and associate keeps the last entry
      // when two share an id.
      val deviceGpuCounters =
        deviceGpuCounters
          .filter { it.deviceId.isNullOrBlank().not() }
          .associate { it.deviceId!! to it.counters.toList() }

      return PerfettoConfigState(customProtoText, options, deviceGpuCounters)
    }

    fun setState(state: PerfettoConfigState) {
      this.customProtoText = state.customProtoText ?: ""
      // When options is null, as with custom proto text, the CPU, GPU and thermal states keep
      // their previous values instead of resetting to defaults.
      state.options?.cpuOptions?.let { cpu.fromCpuOptions(it) }
      state.options?.gpuOptions?.let { gpu.fromGpuOptions(it) }
      state.options?.thermalOptions?.let { thermal.fromThermalOptions(it) }
      // Replaces the whole list with one DeviceCountersState per map entry, each holding its own
      // mutable copy of the counters.
      this.deviceGpuCounters =
        state.deviceGpuCounters
          .map { (deviceId, counters) ->
            DeviceCountersState().apply {
              this.deviceId = deviceId
              this.counters = counters.toMutableList()
            }
          }
          .toMutableList()
    }

    class DeviceCountersState : BaseState() {
      var deviceId by string()
      var counters by list<Int>()
    }

    class CpuState : BaseState() {
      private val defaultOptions = CpuOptions()

      /**
       * Enabled by default only if the default CpuOptions carries frequency options; the poll
       * interval falls back to 250 ms when it does not.
       */
      var frequencyAndIdleStatesEnabled by property(defaultOptions.frequencyAndIdleStatesOptions != null)
      var frequencyAndIdleStatesPollIntervalMs by property(
        defaultOptions.frequencyAndIdleStatesOptions?.pollInterval?.toMillis()?.toInt() ?: 250
      )
      var schedulingDetailsEnabled by property(defaultOptions.schedulingDetailsEnabled)
      var sysCallsEnabled by property(defaultOptions.sysCallsEnabled)
      var threadSlicesEnabled by property(defaultOptions.threadSlicesEnabled)
      var filamentDataSourceEnabled by property(defaultOptions.filamentDataSourceEnabled)

      /**
       * A stored interval of 250 becomes Duration.ofMillis(250); takeIf drops the whole object
       * when the feature is disabled, so the interval stays stored but is not emitted.
       */
      fun toCpuOptions(): CpuOptions =
        CpuOptions(
          frequencyAndIdleStatesOptions =
            CpuOptions.FrequencyAndIdleStatesOptions(
                pollInterval = Duration.ofMillis(frequencyAndIdleStatesPollIntervalMs.toLong())
              )
              .takeIf { frequencyAndIdleStatesEnabled },
          schedulingDetailsEnabled = schedulingDetailsEnabled,
          sysCallsEnabled = sysCallsEnabled,
          threadSlicesEnabled = threadSlicesEnabled,
          filamentDataSourceEnabled = filamentDataSourceEnabled,
        )

      fun fromCpuOptions(options: CpuOptions) {
        // When the options are absent, the previous poll interval is left untouched, so
        // re-enabling the feature restores it.
        this.frequencyAndIdleStatesEnabled = options.frequencyAndIdleStatesOptions != null
        options.frequencyAndIdleStatesOptions?.let {
          // toMillis discards any sub-millisecond part of the interval.
          this.frequencyAndIdleStatesPollIntervalMs = it.pollInterval.toMillis().toInt()
        }
        this.schedulingDetailsEnabled = options.schedulingDetailsEnabled
        this.sysCallsEnabled = options.sysCallsEnabled
        this.threadSlicesEnabled = options.threadSlicesEnabled
        this.filamentDataSourceEnabled = options.filamentDataSourceEnabled
      }
    }

    /**
     * Fields map one to one onto GpuOptions in both directions.
     */
    class GpuState : BaseState() {
      private val defaultOptions = GpuOptions()

      var frequencyEnabled by property(defaultOptions.frequencyEnabled)
      var memoryEnabled by property(defaultOptions.memoryEnabled)

      var workPeriodEnabled by property(defaultOptions.workPeriodEnabled)

      var frameLifecycleEnabled by property(defaultOptions.frameLifecycleEnabled)
      var gpuCountersEnabled by property(defaultOptions.gpuCountersEnabled)

      fun toGpuOptions(): GpuOptions =
        GpuOptions(
          frequencyEnabled = frequencyEnabled,
          memoryEnabled = memoryEnabled,
          workPeriodEnabled = workPeriodEnabled,
          frameLifecycleEnabled = frameLifecycleEnabled,
          gpuCountersEnabled = gpuCountersEnabled,
        )

      fun fromGpuOptions(options: GpuOptions) {
        this.frequencyEnabled = options.frequencyEnabled
        this.memoryEnabled = options.memoryEnabled
        this.workPeriodEnabled = options.workPeriodEnabled
        this.frameLifecycleEnabled = options.frameLifecycleEnabled
        this.gpuCountersEnabled = options.gpuCountersEnabled
      }
    }

    /**
     * Holds the single thermal flag and converts it to and from ThermalOptions.
     */
    class ThermalState : BaseState() {
      private val defaultOptions = ThermalOptions()
      var deviceThermalStatusEnabled by property(defaultOptions.deviceThermalStatusEnabled)

      fun toThermalOptions(): ThermalOptions =
        ThermalOptions(deviceThermalStatusEnabled = deviceThermalStatusEnabled)

      fun fromThermalOptions(options: ThermalOptions) {
        this.deviceThermalStatusEnabled = options.deviceThermalStatusEnabled
      }
    }
  }
}
