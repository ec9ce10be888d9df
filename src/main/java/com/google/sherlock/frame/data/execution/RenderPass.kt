/*
 * Holds the full path from a present down to one render pass in a primary command buffer.
 */
package com.google.sherlock.frame.data.execution

data class RenderPass(
    override val vkQueuePresent: Int,
    val vkQueueSubmit: Int,
    val batchIndex: Int,
    val bufferIndex: Int,
    val primaryVkBeginCommandBuffer: Int,
    val vkCmdBeginRenderPass: Int
) : ExecutionPath
