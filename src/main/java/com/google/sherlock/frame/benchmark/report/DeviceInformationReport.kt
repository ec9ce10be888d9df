/*
 * Builds the device information section of a benchmark report as a list of text lines. The lines
 * are a one-line description, a blank line, and then a two-column property and value table made
 * with the shared ReportFormatters helpers. Every value is read from the GfxrCaptureInfo passed
 * in, and nothing is computed.
 */
package com.google.sherlock.frame.benchmark.report

import com.google.sherlock.frame.GfxrCaptureInfo
import com.google.sherlock.frame.benchmark.report.ReportFormatters.formatTableHeader
import com.google.sherlock.frame.benchmark.report.ReportFormatters.formatTableRow

internal class DeviceInformationReport(
  private val captureInfo: GfxrCaptureInfo,
) : BenchmarkReport {
  override val title: String = "Device Information"

  override suspend fun generateContent(): List<String> {
    val deviceInfo = captureInfo.metadata.deviceInfo
    return buildList {
      add(
        "Target hardware device, operating system, and capture file metadata recorded during the benchmark run."
      )
      add("")
      addAll(formatTableHeader("Property", "Value"))
      add(formatTableRow("Capture File", captureInfo.files.gfxr.name))
      add(formatTableRow("Recording Type", captureInfo.metadata.type.name))
      // Device and GPU fields that are blank, including whitespace-only, are shown as N/A, while
      // the capture file name and recording type above are written unchanged.
      add(formatTableRow("Device Model", captureInfo.metadata.deviceModel.ifBlank { "N/A" }))
      add(formatTableRow("Device ID", captureInfo.metadata.deviceId.ifBlank { "N/A" }))
      add(formatTableRow("CPU ABI", deviceInfo.cpuAbi.ifBlank { "N/A" }))
      add(formatTableRow("Android API Level", deviceInfo.androidApiLevel.ifBlank { "N/A" }))
      add(formatTableRow("GPU Vendor", deviceInfo.gpuInfo.vendor.ifBlank { "N/A" }))
      add(formatTableRow("GPU Name", deviceInfo.gpuInfo.name.ifBlank { "N/A" }))
      add(formatTableRow("GPU Driver Version", deviceInfo.gpuInfo.driverVersion.ifBlank { "N/A" }))
    }
  }
}
