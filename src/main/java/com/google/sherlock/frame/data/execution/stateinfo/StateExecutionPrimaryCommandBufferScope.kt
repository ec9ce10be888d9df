package com.google.sherlock.frame.data.execution.stateinfo

/**
 * Scope for filling one primary command buffer. Each call appends one child, and the built buffer
 * keeps the children in call order, so commands, render passes and secondary buffer executions
 * interleave exactly as written. Event IDs are stored as given, and nothing checks that begin
 * comes before end.
 */
@StateExecutionTreeDsl
interface StateExecutionPrimaryCommandBufferScope {
    /**
     * Adds a command to the current scope.
     *
     * @param apiEvent The API event corresponding to this command.
     * @param configure Lambda to configure active states for this command.
     */
    fun command(apiEvent: Int, configure: (StateExecutionCommandScope.() -> Unit)? = null)

    /**
     * Adds a render pass to the current scope.
     *
     * @param vkCmdBeginRenderPass The API event ID for vkCmdBeginRenderPass.
     * @param vkCmdEndRenderPass The API event ID for vkCmdEndRenderPass.
     * @param configure Lambda to configure the render pass.
     */
    fun renderPass(
        vkCmdBeginRenderPass: Int,
        vkCmdEndRenderPass: Int,
        configure: StateExecutionRenderPassScope.() -> Unit,
    )

    /**
     * Adds a secondary command buffer execution to the current scope.
     *
     * @param bufferHandle The handle of the secondary command buffer being executed.
     * @param vkCmdExecuteCommands The API event ID for vkCmdExecuteCommands.
     * @param executionIndex The execution index for the secondary command buffer.
     * @param vkBeginCommandBuffer The API event ID for vkBeginCommandBuffer.
     * @param vkEndCommandBuffer The API event ID for vkEndCommandBuffer.
     * @param configure Lambda to configure the secondary command buffer.
     */
    fun secondaryCommandBuffer(
        bufferHandle: Long,
        vkCmdExecuteCommands: Int,
        executionIndex: Int,
        vkBeginCommandBuffer: Int,
        vkEndCommandBuffer: Int,
        configure: StateExecutionSecondaryCommandBufferScope.() -> Unit,
    )
}
