/*
 * Builds the benchmark replay tasks for each BenchmarkReplayKind. Each task can add data sources
 * to a shared Perfetto TraceConfig.Builder and has a suspend hook named onPerfettoStarted.
 * getTasksForReplayKind always starts with the frame config task and the render stages task. It
 * then appends one GPU counter task for some kinds, and that task's counter limit and sampling
 * period depend on the kind. Every task gets the same builder, so each one appends its own data
 * source instead of replacing the others. The counter tasks read the counter descriptors the
 * device reports and add nothing when it reports none.
 */
package com.google.sherlock.workflow.capture.recording.replay.benchmarking

import com.google.sherlock.deviceconnection.connection
import com.google.sherlock.register.Device
import com.google.sherlock.workflow.capture.recording.addToGlobalSetting
import com.google.sherlock.workflow.capture.recording.replay.ReplayTask

import perfetto.protos.TraceConfigOuterClass.TraceConfig
import perfetto.protos.TrackEventConfigOuterClass.TrackEventConfig

interface BenchmarkTask : ReplayTask {
  /**
   * This default does nothing, so a task that only prepares the device doesn't need to override
   * it.
   */
  fun onConfigPerfetto(device: Device, perfettoConfig: TraceConfig.Builder) = Unit

  suspend fun onPerfettoStarted(device: Device) = Unit

  companion object {
    fun getTasksForReplayKind(kind: BenchmarkReplayKind): List<BenchmarkTask> {
      val baseLayers = listOf(PerfettoGpuFrameBenchmarkConfig(), RenderStages())
      return when (kind) { // Make sure that this will not compile if new type is added
        BenchmarkReplayKind.BenchmarkTimeline,
        BenchmarkReplayKind.BenchmarkTimelineSequential -> {
          // Uses the device's default counters, sampled every 100000 ns, which is 0.1 ms.
          baseLayers + DefaultGpuCounters(100000)
        }
        BenchmarkReplayKind.BenchmarkFrameTiming -> {
          baseLayers
        }
        BenchmarkReplayKind.BenchmarkFrameGpuCounters -> {
          // Keeps at most the first 500 counter IDs and samples them every 2000000 ns, which is 2
          // ms.
          baseLayers + GpuCounters(500, 2000000)
        }
        BenchmarkReplayKind.BenchmarkRenderPassTiming -> {
          baseLayers
        }
        BenchmarkReplayKind.BenchmarkRenderPassGpuCounters -> {
          // Uses the same cap of 500 counters but a much shorter period of 100000 ns.
          baseLayers + GpuCounters(500, 100000)
        }
      }
    }

    private class PerfettoGpuFrameBenchmarkConfig : BenchmarkTask {
      override val name: String = "PerfettoConfig"

      override fun onConfigPerfetto(device: Device, perfettoConfig: TraceConfig.Builder) {
        with(perfettoConfig) {
          setWriteIntoFile(true)
          // Flushes buffered data to the output file every 60000 ms, which is 60 s.
          setFlushPeriodMs(60000)

          addBuffersBuilder().apply {
            // 512 * 1024 KB is 524288 KB, or 512 MiB, and the ring buffer overwrites its oldest
            // data once it is full.
            sizeKb = 512 * 1024
            fillPolicy = TraceConfig.BufferConfig.FillPolicy.RING_BUFFER
          }

          addDataSourcesBuilder().configBuilder.apply {
            this.name = "android.surfaceflinger.frame"
          }

          addDataSourcesBuilder().configBuilder.apply {
            this.name = "linux.ftrace"

            this.ftraceConfigBuilder.apply {
              addFtraceEvents("power/gpu_frequency")
              // The "*" pattern turns on atrace for all apps.
              addAtraceApps("*")
              compactSchedBuilder.enabled = true
            }
          }

          addDataSourcesBuilder().configBuilder.apply {
            this.name = "track_event"
            // Disabling "*" and then enabling one category records only VulkanDebugMarker track
            // events.
            setTrackEventConfig(
              TrackEventConfig.newBuilder()
                .addDisabledCategories("*")
                .addEnabledCategories("VulkanDebugMarker")
            )
          }
        }
      }

      override fun toString() = name
    }

    private class RenderStages : BenchmarkTask {
      override val name: String = "RenderStages"

      override fun onConfigPerfetto(device: Device, perfettoConfig: TraceConfig.Builder) {
        perfettoConfig.addDataSourcesBuilder().configBuilder.apply {
          this.name = "gpu.renderstages"
        }
      }

      override suspend fun setupDevice(device: Device) {
        val connection = device.connection()
        val layerApp = connection.getProperty("graphics.gpu.profiler.vulkan_layer_apk") as String
        // An empty property means there is no layer package, so the global settings are left
        // unchanged.
        if (layerApp.isEmpty()) return
        device.addToGlobalSetting("gpu_debug_layers", "VkRenderStagesProducer")
        device.addToGlobalSetting("gpu_debug_layer_app", layerApp)
      }

      override fun toString() = name
    }

    private class GpuCounters(
      private val countersNumber: Int,
      private val periodNs: Long
    ) : BenchmarkTask {

      override fun onConfigPerfetto(device: Device, perfettoConfig: TraceConfig.Builder) {
        // If the descriptor or its spec list is null, the method returns before any data source is
        // added.
        val counters =
          device.perfettoCapabilities.gpuCounterDescriptor?.specsList?.map { it.counterId }
            ?: return
        if (counters.isEmpty()) return
        perfettoConfig.addDataSourcesBuilder().configBuilder.apply {
          this.name = "gpu.counters"
          this.gpuCounterConfigBuilder.apply {
            this.counterPeriodNs = periodNs
            // take keeps the first countersNumber IDs in descriptor order, or all of them when
            // fewer are reported.
            addAllCounterIds(counters.take(countersNumber))
          }
        }
      }

      override fun toString() = name

      /**
       * For example, GpuCounters(500, 2000000) is named "GpuCounters 500, 2 ms".
       */
      override val name: String = "GpuCounters $countersNumber, ${periodNs / 1000000} ms"
    }

    private class DefaultGpuCounters(private val periodNs: Long) : BenchmarkTask {

      override fun onConfigPerfetto(device: Device, perfettoConfig: TraceConfig.Builder) {
        val counters =
          device.perfettoCapabilities.gpuCounterDescriptor?.specsList?.filter {
            // Only counters flagged selectByDefault are kept, and the method exits early when none
            // are flagged.
            it.selectByDefault
          }
            ?: return
        if (counters.isEmpty()) return
        perfettoConfig.addDataSourcesBuilder().configBuilder.apply {
          this.name = "gpu.counters"
          this.gpuCounterConfigBuilder.apply {
            this.counterPeriodNs = periodNs
            addAllCounterIds(counters.map { it.counterId })
          }
        }
      }

      override fun toString() = name

      override val name: String = "DefaultGpuCounters, ${periodNs / 1000000} ms"
    }
  }
}
