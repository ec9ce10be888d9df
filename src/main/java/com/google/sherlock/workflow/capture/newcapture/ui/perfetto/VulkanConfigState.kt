/*
 * Holds Vulkan layer capture options and converts them to and from a flat persisted form.
 * PersistedState stores each option as a separate IntelliJ BaseState property with a default.
 * toVulkanConfigState rebuilds the nested options from those properties, and setState writes a
 * state back into them.
 */
package com.google.sherlock.workflow.capture.newcapture.ui.perfetto

import com.android.tools.profiler.tasks.system.SystemProfilerCaptureOptions.PerfettoOptions
import com.intellij.openapi.components.BaseState

data class VulkanConfigState(
  val vulkanLayerOptions: PerfettoOptions.VulkanLayerOptions,
) {

  class PersistedState : BaseState() {
    var cpuTimingEnabled: Boolean by property(true)
    var debugNamesEnabled: Boolean by property(false)
    var screenshotsEnabled: Boolean by property(false)
    var screenshotsSamplingRate: Int by property(5)
    var deviceMemoryReportEnabled: Boolean by property(false)

    /**
     * Screenshot options are built only when screenshotsEnabled is true; otherwise they become
     * null, whatever sampling rate is stored.
     */
    fun toVulkanConfigState(): VulkanConfigState =
      VulkanConfigState(
        vulkanLayerOptions =
          PerfettoOptions.VulkanLayerOptions(
            vulkanCpuTimingEnabled = cpuTimingEnabled,
            vulkanDebugNamesEnabled = debugNamesEnabled,
            vulkanScreenshotOptions =
              if (!screenshotsEnabled) null
              else
                PerfettoOptions.VulkanLayerOptions.ScreenshotOptions(
                  samplingRate = screenshotsSamplingRate,
                ),
            vulkanDeviceMemoryReportEnabled = deviceMemoryReportEnabled,
          )
      )

    fun setState(state: VulkanConfigState) {
      cpuTimingEnabled = state.vulkanLayerOptions.vulkanCpuTimingEnabled
      debugNamesEnabled = state.vulkanLayerOptions.vulkanDebugNamesEnabled

      screenshotsEnabled = state.vulkanLayerOptions.vulkanScreenshotOptions != null
      // A null screenshot config leaves the stored sampling rate unchanged, so turning screenshots
      // back on restores it (5 if it was never set).
      state.vulkanLayerOptions.vulkanScreenshotOptions?.let { screenshotsSamplingRate = it.samplingRate }
      deviceMemoryReportEnabled = state.vulkanLayerOptions.vulkanDeviceMemoryReportEnabled
    }
  }
}
