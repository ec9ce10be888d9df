/*
 * Holds the same five values as PrimaryCommandBuffer plus apiEvent, and equality compares all six.
 */
package com.google.sherlock.frame.data.execution

data class PrimaryCommandBufferCommand(
    override val vkQueuePresent: Int,
    val vkQueueSubmit: Int,
    val batchIndex: Int,
    val bufferIndex: Int,
    val primaryVkBeginCommandBuffer: Int,
    val apiEvent: Int,
) : ExecutionPath
