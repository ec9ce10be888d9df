/*
 * Gathers the primary command buffers of one queue submit and produces a Submit node. Each
 * primaryCommandBuffer call creates a nested primary scope, runs the caller's block on it, builds
 * it at once and appends the result. build passes a copy of the list to createSubmit, which orders
 * it by batch index and then buffer index.
 */
package com.google.sherlock.frame.data.execution.renderpasses

internal class RenderPassExecutionSubmitScopeImpl(
    private val vkQueueSubmit: Int,
) : RenderPassExecutionSubmitScope {
    private val primaryCommandBuffers: MutableList<RenderPassExecutionTree.PrimaryCommandBuffer> = mutableListOf()

    override fun primaryCommandBuffer(
        bufferHandle: Long,
        batchIndex: Int,
        bufferIndex: Int,
        vkBeginCommandBuffer: Int,
        vkEndCommandBuffer: Int,
        configure: RenderPassExecutionPrimaryCommandBufferScope.() -> Unit,
    ) {
        val primaryScope =
            RenderPassExecutionPrimaryCommandBufferScopeImpl(
                bufferHandle = bufferHandle,
                batchIndex = batchIndex,
                bufferIndex = bufferIndex,
                vkBeginCommandBuffer = vkBeginCommandBuffer,
                vkEndCommandBuffer = vkEndCommandBuffer,
            )
        // The block must run before the build on the next line so that the primary's children are
        // recorded; the primary's content is fixed as soon as the block returns.
        primaryScope.configure()
        primaryCommandBuffers += primaryScope.build()
    }

    fun build(): RenderPassExecutionTree.Submit =
        RenderPassExecutionTree.createSubmit(
            vkQueueSubmit = vkQueueSubmit,
            primaryCommandBuffers = primaryCommandBuffers.toList(),
        )
}
