/*
 * Gathers the children of one primary command buffer in declaration order. Each DSL method creates
 * a nested scope, runs the caller's lambda on it and appends that scope's built node. Commands,
 * render passes and secondary buffers share one children list, so their relative order is kept.
 * build copies the list together with the buffer's identifiers.
 */
package com.google.sherlock.frame.data.execution.stateinfo

/** Implementation of [StateExecutionPrimaryCommandBufferScope]. */
internal class StateExecutionPrimaryCommandBufferScopeImpl(
    private val bufferHandle: Long,
    private val batchIndex: Int,
    private val bufferIndex: Int,
    private val vkBeginCommandBuffer: Int,
    private val vkEndCommandBuffer: Int,
) : StateExecutionPrimaryCommandBufferScope {

    private val children = ArrayList<StateExecutionTree.PrimaryCommandBuffer.Child>()

    override fun command(apiEvent: Int, configure: (StateExecutionCommandScope.() -> Unit)?) {
        val scope = StateExecutionCommandScopeImpl(apiEvent)
        // The lambda is optional; with none, the command is built with an empty state list.
        configure?.invoke(scope)
        children.add(scope.build())
    }

    override fun renderPass(
        vkCmdBeginRenderPass: Int,
        vkCmdEndRenderPass: Int,
        configure: StateExecutionRenderPassScope.() -> Unit,
    ) {
        val scope = StateExecutionRenderPassScopeImpl(vkCmdBeginRenderPass, vkCmdEndRenderPass)
        scope.configure()
        children.add(scope.build())
    }

    override fun secondaryCommandBuffer(
        bufferHandle: Long,
        vkCmdExecuteCommands: Int,
        executionIndex: Int,
        vkBeginCommandBuffer: Int,
        vkEndCommandBuffer: Int,
        configure: StateExecutionSecondaryCommandBufferScope.() -> Unit,
    ) {
        // The secondary buffer's handle and event IDs come from this call's parameters, which
        // shadow the outer buffer's fields of the same names.
        val scope =
            StateExecutionSecondaryCommandBufferScopeImpl(
                bufferHandle,
                vkCmdExecuteCommands,
                executionIndex,
                vkBeginCommandBuffer,
                vkEndCommandBuffer,
            )
        scope.configure()
        children.add(scope.build())
    }

    fun build(): StateExecutionTree.PrimaryCommandBuffer {
        return StateExecutionTree.createPrimaryCommandBuffer(
            bufferHandle,
            batchIndex,
            bufferIndex,
            vkBeginCommandBuffer,
            vkEndCommandBuffer,
            children.toList(),
        )
    }
}
