package com.google.sherlock.frame.data.execution.stateinfo

/** Implementation of [StateExecutionTree.SecondaryCommandBuffer]. */
internal data class SecondaryCommandBufferImpl(
    override val bufferHandle: Long,
    override val vkCmdExecuteCommands: Int,
    override val executionIndex: Int,
    override val vkBeginCommandBuffer: Int,
    override val vkEndCommandBuffer: Int,
    override val commands: List<StateExecutionTree.Command>,
) : StateExecutionTree.SecondaryCommandBuffer
