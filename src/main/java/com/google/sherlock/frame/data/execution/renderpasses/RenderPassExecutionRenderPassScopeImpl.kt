/*
 * Collects the secondary command buffers recorded inside one render pass and turns them into a
 * RenderPass node. Each secondaryCommandBuffer call appends one node built by
 * createSecondaryCommandBuffer. build then hands a copy of the list to createRenderPass, which
 * sorts it, so calls may arrive in any order.
 */
package com.google.sherlock.frame.data.execution.renderpasses

internal class RenderPassExecutionRenderPassScopeImpl(
    private val vkCmdBeginRenderPass: Int,
    private val vkCmdEndRenderPass: Int,
) : RenderPassExecutionRenderPassScope {
    /**
     * Grows with each secondaryCommandBuffer call and is never cleared, so a later build includes
     * every buffer added so far.
     */
    private val secondaryCommandBuffers: MutableList<RenderPassExecutionTree.SecondaryCommandBuffer> = mutableListOf()

    override fun secondaryCommandBuffer(
        bufferHandle: Long,
        vkCmdExecuteCommands: Int,
        executionIndex: Int,
        vkBeginCommandBuffer: Int,
        vkEndCommandBuffer: Int,
    ) {
        secondaryCommandBuffers +=
            RenderPassExecutionTree.createSecondaryCommandBuffer(
                bufferHandle = bufferHandle,
                vkCmdExecuteCommands = vkCmdExecuteCommands,
                executionIndex = executionIndex,
                vkBeginCommandBuffer = vkBeginCommandBuffer,
                vkEndCommandBuffer = vkEndCommandBuffer,
            )
    }

    /**
     * toList copies the list, so the returned node does not change if more buffers are added to
     * this scope afterwards.
     */
    fun build(): RenderPassExecutionTree.RenderPass =
        RenderPassExecutionTree.createRenderPass(
            vkCmdBeginRenderPass = vkCmdBeginRenderPass,
            vkCmdEndRenderPass = vkCmdEndRenderPass,
            secondaryCommandBuffers = secondaryCommandBuffers.toList(),
        )
}
