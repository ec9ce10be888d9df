/*
 * Describes the command buffers executed for one present as a read-only tree: its submits, their
 * primary command buffers, and the secondary buffers that each primary executes. The companion
 * factories build the nodes, and each one sorts its children so that traversal order does not
 * depend on insertion order. For example, primaries with (batchIndex, bufferIndex) of (1,0), (0,2)
 * and (0,1) come out as (0,1), (0,2), (1,0).
 */
package com.google.sherlock.frame.data.execution.commandbuffers

sealed interface CommandBufferExecutionTree {
    val vkQueuePresent: Int

    val submits: List<Submit>

    sealed interface Submit {
        val vkQueueSubmit: Int

        val primaryCommandBuffers: List<PrimaryCommandBuffer>
    }

    sealed interface PrimaryCommandBuffer {
        val bufferHandle: Long
        val batchIndex: Int
        val bufferIndex: Int
        val vkBeginCommandBuffer: Int
        val vkEndCommandBuffer: Int
        val secondaryCommandBuffers: List<SecondaryCommandBuffer>
    }

    sealed interface SecondaryCommandBuffer {
        val bufferHandle: Long
        val vkCmdExecuteCommands: Int
        val executionIndex: Int
        val vkBeginCommandBuffer: Int
        val vkEndCommandBuffer: Int
    }

    companion object {
        fun createTree(
            vkQueuePresent: Int,
            submits: List<Submit>
        ): CommandBufferExecutionTree = CommandBufferExecutionTreeImpl(
            vkQueuePresent = vkQueuePresent,
            submits = submits.sortedBy { it.vkQueueSubmit }
        )

        fun createSubmit(
            vkQueueSubmit: Int,
            primaryCommandBuffers: List<PrimaryCommandBuffer>
        ): Submit = SubmitImpl(
            vkQueueSubmit,
            primaryCommandBuffers.sortedWith(
                compareBy({ it.batchIndex }, { it.bufferIndex })
            )
        )

        fun createPrimaryCommandBuffer(
            bufferHandle: Long,
            batchIndex: Int,
            bufferIndex: Int,
            vkBeginCommandBuffer: Int,
            vkEndCommandBuffer: Int,
            secondaryCommandBuffers: List<SecondaryCommandBuffer>
        ): PrimaryCommandBuffer = PrimaryCommandBufferImpl(
            bufferHandle,
            batchIndex,
            bufferIndex,
            vkBeginCommandBuffer,
            vkEndCommandBuffer,
            secondaryCommandBuffers.sortedWith(
                compareBy({ it.vkCmdExecuteCommands }, { it.executionIndex })
            )
        )

        /**
         * A leaf node has no children, so there is nothing to sort.
         */
        fun createSecondaryCommandBuffer(
            bufferHandle: Long,
            vkCmdExecuteCommands: Int,
            executionIndex: Int,
            vkBeginCommandBuffer: Int,
            vkEndCommandBuffer: Int

        ): SecondaryCommandBuffer = SecondaryCommandBufferImpl(
            bufferHandle,
            vkCmdExecuteCommands,
            executionIndex,
            vkBeginCommandBuffer,
            vkEndCommandBuffer
        )
    }
}
