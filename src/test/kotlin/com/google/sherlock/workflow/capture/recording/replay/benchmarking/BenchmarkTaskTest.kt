/*
 * Gives a device three GPU counters, with 1 and 3 selected by default and 2 not, and lets every
 * benchmark task of a replay kind configure one trace config builder. counterIds then reads the
 * counter ids of the gpu.counters data source, or returns null when no task added one. The test
 * compares the counters chosen by three replay kinds.
 */
package com.google.sherlock.workflow.capture.recording.replay.benchmarking

import com.android.tools.profiler.tasks.system.PerfettoCapabilities
import com.google.sherlock.register.Device
import kotlin.test.assertEquals
import org.junit.Test
import perfetto.protos.GpuCounterDescriptorOuterClass.GpuCounterDescriptor
import perfetto.protos.TraceConfigOuterClass.TraceConfig

class BenchmarkTaskTest {
  private val device =
    Device("emulator-5554", Device.Status.ONLINE, "Pixel 7").apply {
      val descriptor = GpuCounterDescriptor.newBuilder()
      // Each pair is a counter id and whether it is selected by default, and each counter is named
      // c followed by its id.
      listOf(1 to true, 2 to false, 3 to true).forEach { (id, byDefault) ->
        descriptor.addSpecs(GpuCounterDescriptor.GpuCounterSpec.newBuilder().setCounterId(id).setName("c$id").setSelectByDefault(byDefault).build())
      }
      perfettoCapabilities = PerfettoCapabilities(descriptor.build(), hasRenderStage = true, hasGpuMemTotal = true, hasFrameLifecycle = true)
    }

  private fun counterIds(kind: BenchmarkReplayKind): List<Int>? {
    val config = TraceConfig.newBuilder()
    // All tasks of the kind write into the same builder, one after another.
    BenchmarkTask.getTasksForReplayKind(kind).forEach { it.onConfigPerfetto(device, config) }
    return config.build().dataSourcesList.map { it.config }.firstOrNull { it.name == "gpu.counters" }?.gpuCounterConfig?.counterIdsList
  }

  @Test
  fun timelinesSampleTheDefaultCountersAndCounterKindsSampleAll() {
    // The timeline keeps only the defaults 1 and 3, the GPU counters kind takes all three, and
    // frame timing adds no counter source at all.
    assertEquals(listOf(1, 3), counterIds(BenchmarkReplayKind.BenchmarkTimeline))
    assertEquals(listOf(1, 2, 3), counterIds(BenchmarkReplayKind.BenchmarkFrameGpuCounters))
    assertEquals(null, counterIds(BenchmarkReplayKind.BenchmarkFrameTiming))
  }
}
