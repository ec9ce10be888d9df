package com.google.sherlock.frame.data.execution

/**
 * An [ExecutionPath] to an [com.google.sherlock.ApiEvent] that is executed on a
 * [ExecutionTree.SecondaryCommandBuffer]
 *
 * @param vkQueuePresent the [com.google.sherlock.ApiEvent.index] of vkQueuePresent.
 * @param vkQueueSubmit the [com.google.sherlock.ApiEvent.index] of vkQueueSubmit.
 * @param batchIndex the index of the VkSubmitInfo batch
 * @param bufferIndex the execution index of the [ExecutionTree.PrimaryCommandBuffer] in the batch.
 * @param vkCmdExecuteCommands the [com.google.sherlock.ApiEvent.index] of vkCmdExecuteCommands.
 * @param executionIndex the execution index of the [ExecutionTree.SecondaryCommandBuffer] in the
 *   batch.
 * @param apiEvent the [com.google.sherlock.ApiEvent.index] of the api call.
 */
data class SecondaryApiEventPath(
    override val vkQueuePresent: Int,
    override val vkQueueSubmit: Int,
    override val batchIndex: Int,
    override val bufferIndex: Int,
    val vkCmdExecuteCommands: Int,
    val executionIndex: Int,
    override val apiEvent: Int
) : ApiEventPath
