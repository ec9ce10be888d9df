/*
 * Models one frame's Vulkan execution as immutable nested data: a present, its queue submits,
 * their primary command buffers, and the render passes, secondary buffers, debug labels and
 * commands recorded in them. Int fields number API events, and each level's sealed Child interface
 * limits what may nest beneath it.
 */
package com.google.sherlock.frame.data.execution

/**
 * A structured tree of execution flow showing how primary command buffers are submitted
 * and recorded.
 */
data class ExecutionTree(
    val vkQueuePresent: Int,
    val submits: List<Submit>,
) {
    data class Submit(
        val vkQueueSubmit: Int,
        val primaryCommandBuffers: List<PrimaryCommandBuffer>,
    )

    /**
     * batchIndex and bufferIndex place this buffer within its submit.
     */
    data class PrimaryCommandBuffer(
        val bufferHandle: Long,
        val batchIndex: Int,
        val bufferIndex: Int,
        val vkBeginCommandBuffer: Int,
        val vkEndCommandBuffer: Int,
        val children: List<Child>,
    ) {
        sealed interface Child

        /**
         * begin and end mark the label's opening and closing events.
         */
        data class DebugLabel(val begin: Int, val end: Int, val children: List<Child>) : Child
    }

    data class SecondaryCommandBuffer(
        val bufferHandle: Long,
        val vkCmdExecuteCommands: Int,
        val executionIndex: Int,
        val vkBeginCommandBuffer: Int,
        val vkEndCommandBuffer: Int,
        val children: List<Child>,
    ) : PrimaryCommandBuffer.Child, RenderPass.Child {
        sealed interface Child

        data class DebugLabel(val begin: Int, val end: Int, val children: List<Child>) : Child
    }

    /**
     * A render pass can hold secondary buffers and commands, but not another render pass.
     */
    data class RenderPass(
        val vkCmdBeginRenderPass: Int,
        val vkCmdEndRenderPass: Int,
        val children: List<Child>,
    ) : PrimaryCommandBuffer.Child {
        sealed interface Child

        data class DebugLabel(val begin: Int, val end: Int, val children: List<Child>) : Child
    }

    /**
     * A leaf holding one API event number.
     */
    data class Command(
        val apiEvent: Int
    ) : PrimaryCommandBuffer.Child, RenderPass.Child, SecondaryCommandBuffer.Child
}
