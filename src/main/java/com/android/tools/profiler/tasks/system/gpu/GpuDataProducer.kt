/*
 * Turns the device's GPU producer on and off through one system property: start sets it to "1" and
 * stop clears it. The service keeps no state; the device property does.
 */
package com.android.tools.profiler.tasks.system.gpu

import com.android.tools.profiler.deviceconnection.DeviceConnection
import com.intellij.openapi.components.Service

/** The device's GPU data producer, which offers the GPU counters and render stages to Perfetto while enabled. */
@Service(Service.Level.APP)
class GpuDataProducer {
  suspend fun start(connection: DeviceConnection) = connection.setProperty(PERFETTO_GPU_PROPERTY, "1")

  suspend fun stop(connection: DeviceConnection) = connection.clearProperty(PERFETTO_GPU_PROPERTY)

  companion object {
    const val PERFETTO_GPU_PROPERTY = "debug.graphics.gpu.profiler.perfetto"
  }
}
