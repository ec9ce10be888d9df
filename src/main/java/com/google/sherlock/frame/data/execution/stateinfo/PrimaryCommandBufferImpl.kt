package com.google.sherlock.frame.data.execution.stateinfo

/** Implementation of [StateExecutionTree.PrimaryCommandBuffer]. */
internal data class PrimaryCommandBufferImpl(
    override val bufferHandle: Long,
    override val batchIndex: Int,
    override val bufferIndex: Int,
    override val vkBeginCommandBuffer: Int,
    override val vkEndCommandBuffer: Int,
    override val children: List<StateExecutionTree.PrimaryCommandBuffer.Child>,
) : StateExecutionTree.PrimaryCommandBuffer
