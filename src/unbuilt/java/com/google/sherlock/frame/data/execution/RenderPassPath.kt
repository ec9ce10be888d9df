package com.google.sherlock.frame.data.execution

/**
 * A [ExecutionPath] to a [ExecutionTree.RenderPass] in an execution tree.
 *
 * @param vkQueuePresent the [com.google.sherlock.ApiEvent.index] of vkQueuePresent.
 * @param vkQueueSubmit the [com.google.sherlock.ApiEvent.index] of vkQueueSubmit.
 * @param batchIndex the index of the VkSubmitInfo batch
 * @param bufferIndex the execution index of the [ExecutionTree.PrimaryCommandBuffer] in the batch.
 * @param vkCmdBeginRenderPass the [com.google.sherlock.ApiEvent.index] of vkCmdBeginRenderPass.
 *
 */
data class RenderPassPath(
    override val vkQueuePresent: Int,
    override val vkQueueSubmit: Int,
    override val batchIndex: Int,
    override val bufferIndex: Int,
    val vkCmdBeginRenderPass: Int
) : ExecutionPath
