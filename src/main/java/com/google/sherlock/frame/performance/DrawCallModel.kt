/*
 * A value record for one draw call; only commandBufferEnd may be null.
 */
package com.google.sherlock.frame.performance

data class DrawCallModel(
  val apiEvent: Int,
  val displayName: String,
  val renderPassBegin: Int,
  val renderPassEnd: Int,
  val commandBufferBegin: Int,
  val commandBufferEnd: Int?,
  val commandBufferHandle: Long,
)
