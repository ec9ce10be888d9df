package com.google.sherlock.register

import kotlinx.serialization.Serializable

/** Generic component. Applicable to all Android component types */
@Serializable
data class Component(
  val name: String,
  val packageName: String,
  val exported: Boolean? = null,
  val enabled: Boolean? = null,
  val isDefault: Boolean? = null,
)
