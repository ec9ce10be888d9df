/*
 * Finds out which Perfetto data sources a device registers while its GPU data producer is enabled,
 * and condenses them into a PerfettoCapabilities value. getCapabilities turns the producer on and
 * waits. It then has `perfetto --query-raw` write the tracing service state to a device file,
 * pulls and parses that file, and turns the producer off again even when a step fails. The device
 * file and the local copy are both removed before the result is built.
 * PerfettoConfig.createTraceConfig reads the result and treats a null capabilities value as
 * unknown.
 */
package com.android.tools.profiler.tasks.system

import com.android.tools.profiler.deviceconnection.DeviceConnection
import com.android.tools.profiler.tasks.system.gpu.GpuDataProducer
import java.nio.file.Files
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import perfetto.protos.GpuCounterDescriptorOuterClass.GpuCounterDescriptor
import perfetto.protos.TracingServiceStateOuterClass.TracingServiceState

/** What Perfetto can record on a device: its GPU counters (if any) and the GPU and frame data sources. */
data class PerfettoCapabilities(
  val gpuCounterDescriptor: GpuCounterDescriptor?,
  val hasRenderStage: Boolean,
  val hasGpuMemTotal: Boolean,
  val hasFrameLifecycle: Boolean,
)

object PerfettoCapabilitiesUtils {
  /**
   * Fixed device path for the raw query output; getCapabilities deletes it after each pull,
   * whether or not the parse succeeds.
   */
  private const val QUERY_FILE = "/data/local/tmp/sherlock_perfetto_query.pb"

  /**
   * Enables the GPU data producer, asks the tracing service which data sources are registered
   * (`perfetto --query-raw`), and disables the producer again. The producer registers its sources
   * a moment after it is enabled; a retry waits longer.
   */
  suspend fun getCapabilities(connection: DeviceConnection, gpuDataProducer: GpuDataProducer, isRetry: Boolean): PerfettoCapabilities {
    gpuDataProducer.start(connection)
    try {
      // A retry waits 2 s instead of 500 ms, which gives a slow producer more time to register its
      // sources.
      delay(if (isRetry) 2.seconds else 500.milliseconds)
      connection.shell("perfetto --query-raw > $QUERY_FILE")
      val localFile = Files.createTempFile("perfetto-query", ".pb")
      val state =
        try {
          connection.pullFile(QUERY_FILE, localFile)
          TracingServiceState.parseFrom(Files.readAllBytes(localFile))
        } finally {
          Files.deleteIfExists(localFile)
          connection.deleteFile(QUERY_FILE)
        }
      val descriptors = state.dataSourcesList.map { it.dsDescriptor }
      // Only a gpu.counters source that carries a counter descriptor counts, and the first one
      // wins. Render stages match by prefix, so any source whose name begins with gpu.renderstages
      // counts. Example: a state listing only android.gpu.memory gives hasGpuMemTotal true, the
      // other flags false and no counter descriptor.
      return PerfettoCapabilities(
        gpuCounterDescriptor = descriptors.firstOrNull { it.name == "gpu.counters" && it.hasGpuCounterDescriptor() }?.gpuCounterDescriptor,
        hasRenderStage = descriptors.any { it.name.startsWith("gpu.renderstages") },
        hasGpuMemTotal = descriptors.any { it.name == "android.gpu.memory" },
        hasFrameLifecycle = descriptors.any { it.name == "android.surfaceflinger.frametimeline" },
      )
    } finally {
      gpuDataProducer.stop(connection)
    }
  }
}
