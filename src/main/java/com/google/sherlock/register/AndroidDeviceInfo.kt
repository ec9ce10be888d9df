/*
 * Holds device details decoded from JSON by kotlinx.serialization, carrying GPU information.
 */
package com.google.sherlock.register

import kotlinx.serialization.Serializable

@Serializable
data class AndroidDeviceInfo(
  val gpuInfo: GpuInfo,
)
