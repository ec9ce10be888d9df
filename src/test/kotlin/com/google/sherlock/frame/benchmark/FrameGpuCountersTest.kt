/*
 * Checks how FrameGpuCounters.buildCounters turns per-counter statistics and their GpuCounterSpec
 * descriptors into table rows. The row's type, units text and value depend on the counter's name
 * and units. Each row also gets one group even though no spec sets any.
 */
package com.google.sherlock.frame.benchmark

import com.android.tools.sherlock.common.stats.Statistics.EstimatedAverage
import kotlin.test.assertEquals
import org.junit.Test
import perfetto.protos.GpuCounterDescriptorOuterClass.GpuCounterDescriptor.GpuCounterSpec
import perfetto.protos.GpuCounterDescriptorOuterClass.GpuCounterDescriptor.MeasureUnit

class FrameGpuCountersTest {
  /**
   * Only the first argument varies; the other two are the same for every estimate.
   */
  private fun estimate(value: Double) = EstimatedAverage(value, 0.0, 0.95)

  /**
   * Builds a Counter from its average, an optional active-time average and its sum. The two zero
   * estimates in between are never asserted.
   */
  private fun counter(average: Double, activeTime: Double?, sum: Double) =
    FrameGpuCountersStatisticsProcessor.Counter(estimate(average), activeTime?.let(::estimate), estimate(0.0), estimate(0.0), estimate(sum))

  @Test
  fun counterTypeIsChosenFromNameAndUnitsAndGroupsAreDetectedWhenNoSpecHasAny() {
    val stats =
      FrameGpuCountersStatisticsProcessor.Result(
        mapOf(
          "gpufreq" to counter(1.0, 2.0, 3.0),
          "Read Bandwidth" to counter(4.0, null, 5.0),
          "Vertices Shaded" to counter(6.0, null, 7.0),
          "No spec" to counter(8.0, null, 9.0),
        ),
        totalSamplesCount = 1,
        usedSamplesCount = 1,
        filteredBySurfaceFlingerEvents = 0,
      )
    // Returns a name-to-spec pair so the descriptor map can be written inline.
    fun spec(name: String, build: GpuCounterSpec.Builder.() -> Unit = {}) = name to GpuCounterSpec.newBuilder().setName(name).apply(build).build()
    val counters =
      FrameGpuCounters.buildCounters(
        stats,
        mapOf(
          spec("gpufreq") { addNumeratorUnits(MeasureUnit.HERTZ) },
          spec("Read Bandwidth") { addNumeratorUnits(MeasureUnit.BYTE).addDenominatorUnits(MeasureUnit.SECOND) },
          spec("Vertices Shaded"),
        ),
      )
    // Byte-per-second bandwidth reads as Average under Memory, with units joined as 'BYTE /
    // SECOND'. The unitless vertex count uses its Sum. The hertz counter uses its active-time
    // average, 2.0 rather than 1.0, under System. 'No spec' has no descriptor and gives no row.
    assertEquals(
      listOf(
        listOf("Read Bandwidth", "Average", "BYTE / SECOND", "Memory", 4.0),
        listOf("Vertices Shaded", "Sum", "", "Vertices", 7.0),
        listOf("gpufreq", "Active Time Average", "HERTZ", "System", 2.0),
      ),
      counters.map { listOf(it.name, it.type, it.units, it.groups.single(), it.value!!.average) },
    )
  }
}
