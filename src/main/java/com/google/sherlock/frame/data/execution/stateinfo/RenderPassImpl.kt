package com.google.sherlock.frame.data.execution.stateinfo

/** Implementation of [StateExecutionTree.RenderPass]. */
internal data class RenderPassImpl(
    override val vkCmdBeginRenderPass: Int,
    override val vkCmdEndRenderPass: Int,
    override val children: List<StateExecutionTree.RenderPass.Child>,
) : StateExecutionTree.RenderPass
