/*
 * An ExecutionPath that adds submit, batch, buffer and primary begin numbers to vkQueuePresent.
 */
package com.google.sherlock.frame.data.execution

data class PrimaryCommandBuffer(
    override val vkQueuePresent: Int,
    val vkQueueSubmit: Int,
    val batchIndex: Int,
    val bufferIndex: Int,
    val primaryVkBeginCommandBuffer: Int,
) : ExecutionPath
