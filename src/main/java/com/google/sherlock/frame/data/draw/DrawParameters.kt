package com.google.sherlock.frame.data.draw

import com.google.sherlock.frame.data.geometry.Buffer

/**
 * Each variant holds the arguments of the matching vkCmdDraw call. Indirect variants read
 * drawCount records from buffer, starting at offset and spaced stride bytes apart, so the counts
 * themselves are not stored here.
 */
sealed interface DrawParameters {
  /** Naive draw command. */
  data class Draw(
    val vertexCount: Int,
    val instanceCount: Int,
    val firstVertex: Int,
    val firstInstance: Int,
  ) : DrawParameters

  /** Draw command that provides indexed vertices. */
  data class DrawIndexed(
    val indexCount: Int,
    val instanceCount: Int,
    val firstIndex: Int,
    val vertexOffset: Int,
    val firstInstance: Int,
  ) : DrawParameters

  /**
   * Draw command that retrieves parameters from the [buffer] up to the [drawCount]. Each record has
   * stride [stride].
   */
  data class DrawIndirect(val buffer: Buffer, val offset: Long, val drawCount: Int, val stride: Int) :
    DrawParameters

  /**
   * Draw command with indexed vertices that retrieves parameters from the [buffer] up to the
   * [drawCount]. Each record has stride [stride].
   */
  data class DrawIndexedIndirect(
    val buffer: Buffer,
    val offset: Long,
    val drawCount: Int,
    val stride: Int,
  ) : DrawParameters
}
