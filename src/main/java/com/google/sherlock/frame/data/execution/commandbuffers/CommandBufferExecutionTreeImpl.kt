/*
 * Data holder for the tree root, built by createTree with submits already sorted.
 */
package com.google.sherlock.frame.data.execution.commandbuffers

internal data class CommandBufferExecutionTreeImpl(
    override val vkQueuePresent: Int,
    override val submits: List<CommandBufferExecutionTree.Submit>
) : CommandBufferExecutionTree
