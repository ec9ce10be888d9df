/*
 * Defines the execution tree of a frame. A present call sits at the root, followed by submits and
 * then primary command buffers. Under each primary is a mix of render passes and of secondaries
 * executed outside any pass, and each render pass holds its own secondaries. The Int fields named
 * after Vulkan calls act as ordering keys. Each companion factory sorts its child list by those
 * keys, so node order does not depend on input order. The private eventId and executionOrder
 * extensions give both child kinds one shared sort key.
 */
package com.google.sherlock.frame.data.execution.renderpasses

import kotlin.comparisons.compareBy

/**
 * Root of the tree; createTree keeps its submits sorted by vkQueueSubmit.
 */
sealed interface RenderPassExecutionTree {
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
        val children: List<Child>

        /**
         * Implemented by RenderPass and SecondaryCommandBuffer; a secondary held here was executed
         * by the primary outside any render pass. Sealed, so a when over children needs no else
         * branch.
         */
        sealed interface Child
    }

    sealed interface RenderPass : PrimaryCommandBuffer.Child {
        val vkCmdBeginRenderPass: Int
        val vkCmdEndRenderPass: Int
        val secondaryCommandBuffers: List<SecondaryCommandBuffer>
    }

    sealed interface SecondaryCommandBuffer : PrimaryCommandBuffer.Child {
        val bufferHandle: Long
        val vkCmdExecuteCommands: Int

        /** The order of this buffer in the execution of all render passes. */
        val executionIndex: Int

        val vkBeginCommandBuffer: Int
        val vkEndCommandBuffer: Int
    }

    companion object {
        fun createTree(
            vkQueuePresent: Int,
            submits: List<Submit>,
        ): RenderPassExecutionTree {
            // sortedBy is stable, so submits with equal vkQueueSubmit keep their input order.
            val sortedSubmits = submits.sortedBy { it.vkQueueSubmit }
            return RenderPassExecutionTreeImpl(
                vkQueuePresent = vkQueuePresent,
                submits = sortedSubmits,
            )
        }

        fun createSubmit(
            vkQueueSubmit: Int,
            primaryCommandBuffers: List<PrimaryCommandBuffer>,
        ): Submit {
            // Orders by batchIndex first and by bufferIndex within a batch; for example, (batch 1,
            // buffer 0) comes after (batch 0, buffer 3).
            val sortedPrimaryCommandBuffers = primaryCommandBuffers.sortedWith(compareBy({ it.batchIndex }, { it.bufferIndex }))
            return SubmitImpl(
                vkQueueSubmit = vkQueueSubmit,
                primaryCommandBuffers = sortedPrimaryCommandBuffers,
            )
        }

        fun createPrimaryCommandBuffer(
            bufferHandle: Long,
            batchIndex: Int,
            bufferIndex: Int,
            vkBeginCommandBuffer: Int,
            vkEndCommandBuffer: Int,
            children: List<PrimaryCommandBuffer.Child>,
        ): PrimaryCommandBuffer {
            // Render passes and secondaries are interleaved by eventId, which is the begin
            // position for a pass and the execute position for a secondary. Ties fall back to
            // executionOrder, where a pass counts as 0. For example, a pass beginning at 12 sorts
            // before a secondary executed at 12 with executionIndex 1. Equal keys keep their input
            // order.
            val sortedChildren = children.sortedWith(compareBy({ it.eventId }, { it.executionOrder }))
            return PrimaryCommandBufferImpl(
                bufferHandle = bufferHandle,
                batchIndex = batchIndex,
                bufferIndex = bufferIndex,
                vkBeginCommandBuffer = vkBeginCommandBuffer,
                vkEndCommandBuffer = vkEndCommandBuffer,
                children = sortedChildren,
            )
        }

        fun createSecondaryCommandBuffer(
            bufferHandle: Long,
            vkCmdExecuteCommands: Int,
            executionIndex: Int,
            vkBeginCommandBuffer: Int,
            vkEndCommandBuffer: Int,
        ): SecondaryCommandBuffer =
            SecondaryCommandBufferImpl(
                bufferHandle = bufferHandle,
                vkCmdExecuteCommands = vkCmdExecuteCommands,
                executionIndex = executionIndex,
                vkBeginCommandBuffer = vkBeginCommandBuffer,
                vkEndCommandBuffer = vkEndCommandBuffer,
            )

        fun createRenderPass(
            vkCmdBeginRenderPass: Int,
            vkCmdEndRenderPass: Int,
            secondaryCommandBuffers: List<SecondaryCommandBuffer>,
        ): RenderPass {
            // Secondaries with equal vkCmdExecuteCommands are placed in executionIndex order.
            val sortedSecondaryCommandBuffers =
                secondaryCommandBuffers.sortedWith(
                    compareBy(
                        { it.vkCmdExecuteCommands },
                        { it.executionIndex },
                    ),
                )
            return RenderPassImpl(
                vkCmdBeginRenderPass = vkCmdBeginRenderPass,
                vkCmdEndRenderPass = vkCmdEndRenderPass,
                secondaryCommandBuffers = sortedSecondaryCommandBuffers,
            )
        }
    }
}

/**
 * Maps each child to the position of the event that starts it within the primary: the execute call
 * for a secondary and the begin call for a pass.
 */
private val RenderPassExecutionTree.PrimaryCommandBuffer.Child.eventId: Int
  get() =
    when (this) {
      is RenderPassExecutionTree.SecondaryCommandBuffer -> vkCmdExecuteCommands
      is RenderPassExecutionTree.RenderPass -> vkCmdBeginRenderPass
    }

/**
 * Tie-breaker used only when two children share the same eventId.
 */
private val RenderPassExecutionTree.PrimaryCommandBuffer.Child.executionOrder: Int
  get() =
    when (this) {
      is RenderPassExecutionTree.SecondaryCommandBuffer -> executionIndex
      // Render passes have no execution index of their own.
      is RenderPassExecutionTree.RenderPass -> 0
    }
