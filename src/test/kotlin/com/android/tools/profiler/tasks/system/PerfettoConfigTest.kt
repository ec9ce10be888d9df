/*
 * Tests the trace config that PerfettoConfig builds for an API level, an end trigger, an optional
 * app and options, and device capabilities. Two extension helpers pick a data source by name and
 * list its ftrace events. The tests cover the duration that follows the end trigger, the text
 * format round trip, the events that need API 34, the GPU counter and atrace options, and how
 * sources the device lacks are left out. Strict text parsing is covered as well.
 */
package com.android.tools.profiler.tasks.system

import com.android.sdklib.AndroidApiLevel
import com.android.tools.profiler.core.CaptureOptions.EndTrigger
import com.google.protobuf.TextFormat
import java.time.Duration
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.Test
import perfetto.protos.GpuCounterDescriptorOuterClass.GpuCounterDescriptor.GpuCounterSpec
import perfetto.protos.TraceConfigOuterClass.TraceConfig

class PerfettoConfigTest {
  /**
   * API 34 and 33 are on either side of the cutoff for thermal and GPU work-period events.
   */
  private val android14 = AndroidApiLevel(34)
  private val android13 = AndroidApiLevel(33)

  /**
   * The first source with that name, or null when the config has none.
   */
  private fun TraceConfig.source(name: String) = dataSourcesList.map { it.config }.firstOrNull { it.name == name }

  /**
   * Empty, not null, when there is no ftrace source.
   */
  private fun TraceConfig.ftraceEvents() = source("linux.ftrace")?.ftraceConfig?.ftraceEventsList.orEmpty()

  @Test
  fun theEndTriggerSetsTheDurationAndTheTextRoundTrips() {
    val timed = PerfettoConfig.createTraceConfig(android14, EndTrigger.AfterDuration(Duration.ofSeconds(3)))
    // 3 seconds becomes 3000 ms.
    assertEquals(3000, timed.durationMs)
    assertEquals(Duration.ofSeconds(3), PerfettoConfig.duration(timed))
    // Printing to text and parsing it back gives an equal config.
    assertEquals(timed, TextFormat.parse(TextFormat.printer().printToString(timed), TraceConfig::class.java))

    val manual = PerfettoConfig.createTraceConfig(android14, EndTrigger.Manual)
    // A manual end leaves duration unset, and duration() then returns null.
    assertFalse(manual.hasDurationMs())
    assertNull(PerfettoConfig.duration(manual))
    // The config holds one buffer.
    assertEquals(1, manual.buffersCount)
  }

  @Test
  fun thermalStatusAndGpuWorkPeriodsNeedAndroid14() {
    assertContains(PerfettoConfig.createTraceConfig(android14, EndTrigger.Manual).ftraceEvents(), "thermal/thermal_temperature")
    assertContains(PerfettoConfig.createTraceConfig(android14, EndTrigger.Manual).ftraceEvents(), "power/gpu_work_period")
    val old = PerfettoConfig.createTraceConfig(android13, EndTrigger.Manual).ftraceEvents()
    assertFalse("thermal/thermal_temperature" in old || "power/gpu_work_period" in old)
  }

  @Test
  fun gpuCountersAndTheAppsMarkersFollowTheOptions() {
    // The first argument is the counter id; both ids are kept in the config whatever the last
    // argument is.
    val counters = listOf(GpuCounterSpec(7, "GPU Frequency", "", true), GpuCounterSpec(9, "Fragments", "", false))
    val options =
      PerfettoConfig.Options(
        cpuOptions = PerfettoConfig.Options.CpuOptions(threadSlicesEnabled = false),
        gpuOptions = PerfettoConfig.Options.GpuOptions(counters = counters),
      )
    // The app package becomes the ftrace source's only atrace app.
    val config = PerfettoConfig.createTraceConfig(android14, EndTrigger.Manual, "com.example.game", options)
    assertEquals(listOf(7, 9), config.source("gpu.counters")!!.gpuCounterConfig.counterIdsList)
    assertEquals(listOf("com.example.game"), config.source("linux.ftrace")!!.ftraceConfig.atraceAppsList)

    // With gpuCountersEnabled false, the gpu.counters source is dropped even though counters are
    // still listed.
    val off = options.copy(gpuOptions = PerfettoConfig.Options.GpuOptions(gpuCountersEnabled = false, counters = counters))
    assertNull(PerfettoConfig.createTraceConfig(android14, EndTrigger.Manual, options = off).source("gpu.counters"))
  }

  @Test
  fun gpuSourcesTheDeviceLacksAreLeftOut() {
    // Only frame lifecycle is available, so only the frametimeline source is kept of the three
    // checked.
    val capabilities = PerfettoCapabilities(null, hasRenderStage = false, hasGpuMemTotal = false, hasFrameLifecycle = true)
    val config = PerfettoConfig.createTraceConfig(android14, EndTrigger.Manual, capabilities = capabilities)
    val names = config.dataSourcesList.map { it.config.name }
    assertTrue("android.surfaceflinger.frametimeline" in names)
    assertFalse("gpu.renderstages" in names || "android.gpu.memory" in names)
  }

  @Test
  fun textThatIsNoTraceConfigIsRejected() {
    // Both an unknown field name and a non-numeric value for a numeric field throw ParseException.
    assertFailsWith<TextFormat.ParseException> { TextFormat.parse("duration_ms: 10 no_such_field: 1", TraceConfig::class.java) }
    assertFailsWith<TextFormat.ParseException> { TextFormat.parse("buffers { size_kb: big }", TraceConfig::class.java) }
  }
}
