/*
 * Holds one push constant range: its shader stage flags, byte offset, size and raw data bytes.
 */
package com.google.sherlock.frame.shaders

data class BoundPushConstantRange(
  val stageFlags: Int,
  val offset: Int,
  val size: Int,
  val data: ByteArray,
)
