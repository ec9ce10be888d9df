/*
 * Serializable record holding a GPU's vendor, name and driver version strings.
 */
package com.google.sherlock.register

import kotlinx.serialization.Serializable

@Serializable
data class GpuInfo (
  val gpuVendor: String,
  val gpuName: String,
  val gpuDriverVersion: String
)
