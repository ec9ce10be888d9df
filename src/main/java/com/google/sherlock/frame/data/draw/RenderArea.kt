package com.google.sherlock.frame.data.draw

/** The render area of a render pass instance: offset ([x], [y]) and extent ([width], [height]). */
data class RenderArea(
  val x: Int,
  val y: Int,
  val width: Int,
  val height: Int,
)
