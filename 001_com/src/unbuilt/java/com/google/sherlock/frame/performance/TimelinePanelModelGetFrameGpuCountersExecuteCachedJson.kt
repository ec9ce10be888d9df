package com.google.sherlock.frame.performance

import com.google.sherlock.frame.benchmark.FrameGpuCounters
import com.google.sherlock.frame.benchmark.FrameGpuCountersStatisticsProcessor
import com.google.sherlock.frame.perfetto.PerfettoGpuCounters
import java.io.File
import java.io.FileInputStream
import kotlin.io.use
import kotlin.io.writeText
import kotlinx.serialization.builtins.ListSerializer
import perfetto.protos.GpuCounterDescriptorOuterClass

/**
 * Builds the GPU counter list from [cachedStats], using the GPU counter specs loaded from
 * [perfettoFile], and writes it as JSON to [resultFile].
 *
 * @param resultFile The file where the [FrameGpuCounters.GpuCounter] list will be written.
 * @param perfettoFile The Perfetto trace file the counter specs are loaded from. If loading fails,
 * a warning is logged and no specs are used.
 * @param cachedStats The statistics the counters are built from.
 * @return The built list of [FrameGpuCounters.GpuCounter].
 */
internal suspend fun TimelinePanelModel.getFrameGpuCountersExecuteCachedJson(
  resultFile: File,
  perfettoFile: File,
  cachedStats: FrameGpuCountersStatisticsProcessor.Result,
): List<FrameGpuCounters.GpuCounter> {
  // Keyed by spec name; if two specs share a name, associateBy keeps the last one.
  val gpuSpecMap: Map<String, GpuCounterDescriptorOuterClass.GpuCounterDescriptor.GpuCounterSpec> =
    try {
      val gpuSpecs =
        FileInputStream(perfettoFile).use {
          // use closes the stream even when loading throws.
          PerfettoGpuCounters.loadGpuCounterSpecs(it, dispatcher)
        }
      gpuSpecs.associateBy { it.name }
    } catch (e: Exception) {
      TimelinePanelModel.LOG.warn("Failed to load GPU counter specs", e)
      emptyMap()
    }

  val gpuCounterList: List<FrameGpuCounters.GpuCounter> =
    FrameGpuCounters.buildCounters(cachedStats, gpuSpecMap)

  // writeText replaces any existing content as UTF-8; a write failure throws, so the list is not
  // returned.
  resultFile.writeText(
    TimelinePanelModel.prettyJson.encodeToString(
      ListSerializer(FrameGpuCounters.GpuCounter.serializer()),
      gpuCounterList,
    )
  )
  return gpuCounterList
}
