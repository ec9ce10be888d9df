/*
 * Serializable record of a process name, its uid, and debuggable, system and injectLayersEnable
 * flags.
 */
package com.google.sherlock.register

import kotlinx.serialization.Serializable

@Serializable
data class PackageApp (
  val processName: String,
  val debuggable: Boolean,
  val system: Boolean,
  val uid: Int,
  val injectLayersEnable: Boolean
)
