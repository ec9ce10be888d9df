/*
 * Describes one system-trace recording for PerfettoRecordingHelper: the name of the pulled trace,
 * the app to launch, the start and end triggers, the Perfetto config and which helper-app Vulkan
 * layers to load. The helper loads layers only when a launch target exists and anyEnabled is true.
 * Each enabled option adds one layer, and screenshots also set a device property from
 * samplingRate.
 */
package com.android.tools.profiler.tasks.system

import com.android.tools.profiler.core.CaptureOptions
import com.android.tools.profiler.core.LaunchTarget
import perfetto.protos.TraceConfigOuterClass.TraceConfig

/**
 * A Perfetto system trace: the trace file is named after [outputFile] (without extension), and
 * [perfettoOptions] says what to record.
 */
data class SystemProfilerCaptureOptions(
  val outputFile: String,
  override val launchTarget: LaunchTarget?,
  override val startTrigger: CaptureOptions.StartTrigger,
  override val endTrigger: CaptureOptions.EndTrigger,
  val perfettoOptions: PerfettoOptions,
) : CaptureOptions {
  /** The Perfetto config and the Vulkan layers to load into the launched app. */
  data class PerfettoOptions(val traceConfig: TraceConfig, val layerOptions: VulkanLayerOptions = VulkanLayerOptions()) {
    /**
     * The helper app's Vulkan layers: CPU timing of Vulkan calls, render pass debug names, swapchain
     * screenshots and device memory reports, all recorded into the trace.
     */
    data class VulkanLayerOptions(
      val vulkanCpuTimingEnabled: Boolean = false,
      val vulkanDebugNamesEnabled: Boolean = false,
      val vulkanScreenshotOptions: ScreenshotOptions? = null,
      /** The package of the app that holds the layers. */
      val sherlockPackageName: String = "",
      val vulkanDeviceMemoryReportEnabled: Boolean = false,
    ) {
      /** A screenshot every [samplingRate] frames. */
      data class ScreenshotOptions(val samplingRate: Int)

      /**
       * True if any of the four layer options is on; false makes the helper skip all GPU
       * debug-layer settings.
       */
      val anyEnabled: Boolean
        get() = vulkanCpuTimingEnabled || vulkanDebugNamesEnabled || vulkanScreenshotOptions != null || vulkanDeviceMemoryReportEnabled
    }
  }
}
