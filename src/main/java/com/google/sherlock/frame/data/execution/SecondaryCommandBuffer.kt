/*
 * Extends the PrimaryCommandBuffer values with vkCmdExecuteCommands, executionIndex and
 * secondaryVkBeginCommandBuffer, so all eight numbers decide equality and hashing.
 */
package com.google.sherlock.frame.data.execution

data class SecondaryCommandBuffer(
    override val vkQueuePresent: Int,
    val vkQueueSubmit: Int,
    val batchIndex: Int,
    val bufferIndex: Int,
    val primaryVkBeginCommandBuffer: Int,
    val vkCmdExecuteCommands: Int,
    val executionIndex: Int,
    val secondaryVkBeginCommandBuffer: Int,
) : ExecutionPath
