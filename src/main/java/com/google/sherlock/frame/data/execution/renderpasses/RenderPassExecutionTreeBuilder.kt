/*
 * Converts a command buffer execution tree into a render pass execution tree. Each secondary is
 * nested under the render pass whose begin/end range contains its execute call. Render passes are
 * grouped by vkBeginCommandBuffer and matched to a primary by that same value. build walks submits
 * and primaries, and buildPrimaryCommandBuffer merges each primary's secondaries with its passes
 * in a single forward sweep. The sweep only moves forward, so it needs the secondaries already in
 * ascending vkCmdExecuteCommands order.
 */
package com.google.sherlock.frame.data.execution.renderpasses

import com.google.sherlock.frame.data.execution.commandbuffers.CommandBufferExecutionTree

/**
 * Builds a RenderPass-aware execution tree by injecting render passes into a CommandBufferExecutionTree.
 */
class RenderPassExecutionTreeBuilder(
    private val commandBufferExecutionTree: CommandBufferExecutionTree,
    private val renderPasses: List<RenderPass>,
) {
    /**
     * Within each group, passes are sorted by begin position so the sweep visits them in event
     * order.
     */
    private val renderPassesByCommandBuffer: Map<Int, List<RenderPass>> =
        renderPasses
            .groupBy { it.vkBeginCommandBuffer }
            .mapValues { (_, passes) -> passes.sortedBy { it.vkCmdBeginRenderPass } }

    fun build(): RenderPassExecutionTree {
        val submits =
            commandBufferExecutionTree.submits.map { submit ->
                RenderPassExecutionTree.createSubmit(
                    vkQueueSubmit = submit.vkQueueSubmit,
                    primaryCommandBuffers =
                        submit.primaryCommandBuffers.map { primary ->
                            buildPrimaryCommandBuffer(primary)
                        },
                )
            }
        return RenderPassExecutionTree.createTree(
            vkQueuePresent = commandBufferExecutionTree.vkQueuePresent,
            submits = submits,
        )
    }

    private fun buildPrimaryCommandBuffer(primary: CommandBufferExecutionTree.PrimaryCommandBuffer): RenderPassExecutionTree.PrimaryCommandBuffer {
        // A primary with no matching group gets no passes, so the final loop makes all of its
        // secondaries direct children.
        val passes = renderPassesByCommandBuffer[primary.vkBeginCommandBuffer].orEmpty()
        var secondaryIndex = 0
        val secondaries = primary.secondaryCommandBuffers
        val children = mutableListOf<RenderPassExecutionTree.PrimaryCommandBuffer.Child>()

        for (pass in passes) {
            // Secondaries executed at or before this pass's begin belong directly to the primary.
            // For example, with a pass spanning 10..20 and secondaries at 5, 10, 15 and 25: 5 and
            // 10 are taken here, 15 goes inside the pass, and 25 is left for the next pass or the
            // tail loop.
            while (secondaryIndex < secondaries.size &&
                secondaries[secondaryIndex].vkCmdExecuteCommands <= pass.vkCmdBeginRenderPass
            ) {
                children += secondaries[secondaryIndex++].toSecondaryCommandBuffer()
            }
            val passSecondaries = mutableListOf<RenderPassExecutionTree.SecondaryCommandBuffer>()
            // The end bound is strict, so a secondary executed exactly at the end position stays
            // outside this pass.
            while (secondaryIndex < secondaries.size &&
                secondaries[secondaryIndex].vkCmdExecuteCommands < pass.vkCmdEndRenderPass
            ) {
                passSecondaries += secondaries[secondaryIndex++].toSecondaryCommandBuffer()
            }
            children +=
                RenderPassExecutionTree.createRenderPass(
                    vkCmdBeginRenderPass = pass.vkCmdBeginRenderPass,
                    vkCmdEndRenderPass = pass.vkCmdEndRenderPass,
                    secondaryCommandBuffers = passSecondaries,
                )
        }

        // Secondaries executed after the last pass's end become direct children of the primary.
        while (secondaryIndex < secondaries.size) {
            children += secondaries[secondaryIndex++].toSecondaryCommandBuffer()
        }

        // createPrimaryCommandBuffer sorts the children again by event position, so the order in
        // which they were appended here is not relied on.
        return RenderPassExecutionTree.createPrimaryCommandBuffer(
            bufferHandle = primary.bufferHandle,
            batchIndex = primary.batchIndex,
            bufferIndex = primary.bufferIndex,
            vkBeginCommandBuffer = primary.vkBeginCommandBuffer,
            vkEndCommandBuffer = primary.vkEndCommandBuffer,
            children = children,
        )
    }

}

/**
 * Copies all five fields unchanged into the render pass tree's secondary type.
 */
internal fun CommandBufferExecutionTree.SecondaryCommandBuffer.toSecondaryCommandBuffer(): RenderPassExecutionTree.SecondaryCommandBuffer =
    RenderPassExecutionTree.createSecondaryCommandBuffer(
        bufferHandle = bufferHandle,
        vkCmdExecuteCommands = vkCmdExecuteCommands,
        executionIndex = executionIndex,
        vkBeginCommandBuffer = vkBeginCommandBuffer,
        vkEndCommandBuffer = vkEndCommandBuffer,
    )
