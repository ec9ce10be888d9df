/*
 * Holds one package's name, optional version fields, app data and optional component lists as a
 * kotlinx-serializable value.
 */
package com.google.sherlock.register

import kotlinx.serialization.Serializable

/**
 * Fields with null defaults may be missing when decoding, but name and app have no defaults and
 * must be present.
 */
@Serializable
data class PackageDetails(
  val name: String,
  val versionCode: Int? = null,
  val versionName: String? = null,
  val app: PackageApp,
  val activities: List<Component>? = null,
  val services: List<Component>? = null,
  val providers: List<Component>? = null,
  val receivers: List<Component>? = null,
)
