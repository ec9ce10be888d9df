/*
 * Describes a named debug region between two API event indices, with an RGB color and an optional
 * alpha.
 */
package com.google.sherlock.frame.commands

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
data class DebugRegion(
  val name: String,
  val beginApiEvent: Int,
  val endApiEvent: Int,
  val colorR: Float,
  val colorG: Float,
  val colorB: Float,
  val colorA: Float?,
)
