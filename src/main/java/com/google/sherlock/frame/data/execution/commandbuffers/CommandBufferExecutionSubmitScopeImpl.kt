/*
 * Collects the primary command buffers of one queue submit. primaryCommandBuffer creates a child
 * scope and runs the caller's block on it so that secondary buffers can be added, then stores the
 * built node.
 */
package com.google.sherlock.frame.data.execution.commandbuffers

internal class CommandBufferExecutionSubmitScopeImpl(
    private val vkQueueSubmit: Int
) : CommandBufferExecutionSubmitScope {
    private val primaryCommandBuffers = mutableListOf<CommandBufferExecutionTree.PrimaryCommandBuffer>()

    override fun primaryCommandBuffer(
        bufferHandle: Long,
        batchIndex: Int,
        bufferIndex: Int,
        vkBeginCommandBuffer: Int,
        vkEndCommandBuffer: Int,
        configure: CommandBufferExecutionPrimaryCommandBufferScope.() -> Unit
    ) {
        val scope = CommandBufferExecutionPrimaryCommandBufferScopeImpl(
            bufferHandle,
            batchIndex,
            bufferIndex,
            vkBeginCommandBuffer,
            vkEndCommandBuffer
        )
        // Without this step before build, the node would lack the secondary buffers added by the
        // block.
        configure(scope)
        primaryCommandBuffers.add(scope.build())
    }

    /**
     * createSubmit orders primaries by batchIndex, then bufferIndex.
     */
    fun build() = CommandBufferExecutionTree.createSubmit(vkQueueSubmit, primaryCommandBuffers)
}
