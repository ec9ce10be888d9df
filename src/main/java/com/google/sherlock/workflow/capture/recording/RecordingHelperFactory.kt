/*
 * Builds the three recording helpers used for captures on a Device, pairing the caller's options
 * and coroutine scope with what each helper needs from the device. The Perfetto and GFXR recording
 * helpers receive the device's connection(), while the replay helper receives the Device itself.
 * Perfetto and replay helpers also share the application's GpuDataProducer service. The GFXR
 * recording helper instead gets metadata from toGfxrRecordingMetadata().
 */
package com.google.sherlock.workflow.capture.recording

import com.android.tools.profiler.tasks.frame.FrameProfilerCaptureOptions
import com.android.tools.profiler.tasks.frame.ManualGfxrRecordingHelper
import com.android.tools.profiler.tasks.system.PerfettoRecordingHelper
import com.android.tools.profiler.tasks.system.SystemProfilerCaptureOptions
import com.android.tools.profiler.tasks.system.gpu.GpuDataProducer
import com.google.sherlock.deviceconnection.connection
import com.google.sherlock.register.Device
import com.google.sherlock.workflow.capture.recording.replay.GfxrReplayHelper
import com.google.sherlock.workflow.capture.recording.replay.GfxrReplayOptions
import com.intellij.openapi.components.Service
import com.intellij.util.application
import kotlinx.coroutines.CoroutineScope

/**
 * Registered as an application-level service, so callers fetch one shared instance through
 * application.getService; it holds no state of its own.
 */
@Service(Service.Level.APP)
class RecordingHelperFactory() {
  /** Creates [PerfettoRecordingHelper]. */
  fun createPerfettoHelper(
    device: Device,
    options: SystemProfilerCaptureOptions,
    scope: CoroutineScope,
  ): PerfettoRecordingHelper =
    PerfettoRecordingHelper(
      device.connection(),
      options,
      scope,
      application.getService(GpuDataProducer::class.java)
    )

  /** Creates [ManualGfxrRecordingHelper]. */
  fun createGfxrRecordingHelper(
    device: Device,
    options: FrameProfilerCaptureOptions,
    scope: CoroutineScope,
  ): ManualGfxrRecordingHelper =
    ManualGfxrRecordingHelper(
      device.connection(),
      options,
      device.toGfxrRecordingMetadata(),
      scope,
    )

  /** Creates [GfxrReplayHelper]. */
  fun createGfxrReplayHelper(
    device: Device,
    options: GfxrReplayOptions,
    scope: CoroutineScope,
  ): GfxrReplayHelper =
    GfxrReplayHelper(
      device,
      options,
      scope,
      application.getService(GpuDataProducer::class.java)
    )
}
