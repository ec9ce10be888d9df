/*
 * Gathers the secondary command buffers recorded under one primary command buffer and turns them,
 * with the primary buffer's handle, indices and begin and end values, into a tree node. Secondary
 * buffers are leaves, so secondaryCommandBuffer takes no configure block and stores a finished
 * node at once.
 */
package com.google.sherlock.frame.data.execution.commandbuffers

internal class CommandBufferExecutionPrimaryCommandBufferScopeImpl(
    private val bufferHandle: Long,
    private val batchIndex: Int,
    private val bufferIndex: Int,
    private val vkBeginCommandBuffer: Int,
    private val vkEndCommandBuffer: Int
) : CommandBufferExecutionPrimaryCommandBufferScope {
    private val secondaryCommandBuffers = mutableListOf<CommandBufferExecutionTree.SecondaryCommandBuffer>()

    override fun secondaryCommandBuffer(
        bufferHandle: Long,
        vkCmdExecuteCommands: Int,
        executionIndex: Int,
        vkBeginCommandBuffer: Int,
        vkEndCommandBuffer: Int
    ) {
        // These parameters shadow the primary buffer's fields of the same names, so every value
        // passed here belongs to the secondary buffer.
        secondaryCommandBuffers.add(
            CommandBufferExecutionTree.createSecondaryCommandBuffer(
                bufferHandle,
                vkCmdExecuteCommands,
                executionIndex,
                vkBeginCommandBuffer,
                vkEndCommandBuffer
            )
        )
    }

    /**
     * Secondary buffers come out ordered by vkCmdExecuteCommands, then executionIndex, whatever
     * order they were added in.
     */
    fun build() = CommandBufferExecutionTree.createPrimaryCommandBuffer(
        bufferHandle,
        batchIndex,
        bufferIndex,
        vkBeginCommandBuffer,
        vkEndCommandBuffer,
        secondaryCommandBuffers
    )
}
