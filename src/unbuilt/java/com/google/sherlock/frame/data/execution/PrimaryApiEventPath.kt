package com.google.sherlock.frame.data.execution

/** Refer to a specific API event in a primary command buffer. */
data class PrimaryApiEventPath(
  override val vkQueuePresent: Int,
  override val vkQueueSubmit: Int,
  override val batchIndex: Int,
  override val bufferIndex: Int,
  override val apiEvent: Int,
) : ApiEventPath
