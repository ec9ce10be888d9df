/*
 * A serializable description of a capture and its device, written as JSON next to the capture.
 * Every field has a default, so decoding accepts missing keys and an empty instance can be built.
 */
package com.android.tools.profiler.tasks.frame

import kotlinx.serialization.Serializable

/** What a frame capture's `metadata.json` records about the recording and its device. */
@Serializable
data class GfxrRecordingMetadata(
  val deviceId: String = "",
  val deviceModel: String = "",
  val type: Type = Type.MANUAL,
  val deviceInfo: DeviceInfo = DeviceInfo(),
) {
  enum class Type {
    MANUAL,
  }

  @Serializable
  data class DeviceInfo(val cpuAbi: String = "", val androidApiLevel: String = "", val gpuInfo: GpuInfo = GpuInfo())

  @Serializable data class GpuInfo(val vendor: String = "", val name: String = "", val driverVersion: String = "")
}
