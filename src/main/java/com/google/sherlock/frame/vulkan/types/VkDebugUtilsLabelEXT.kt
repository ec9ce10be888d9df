/*
 * Models a named debug label whose color is exactly four floats, exposed as r, g, b, a components.
 */
package com.google.sherlock.frame.vulkan.types

import kotlin.collections.listOf

data class VkDebugUtilsLabelEXT (
  val labelName: String,
  val color: List<Float>
) {
  val r: Float
    get() = color[0]
  val g: Float
    get() = color[1]
  val b: Float
    get() = color[2]
  val a: Float
    get() = color[3]
  constructor(labelName: String, r: Float, g: Float, b: Float, a: Float): this(labelName, listOf(r, g, b, a))

  init {
    // Guarantees the r/g/b/a getters never index out of range.
    require(color.size == 4)
  }
}

/**
 * An all-zero color counts as no color, while a nonzero alpha alone makes this true.
 */
val VkDebugUtilsLabelEXT.hasColor: Boolean
  get() = color.any { it != 0f }
