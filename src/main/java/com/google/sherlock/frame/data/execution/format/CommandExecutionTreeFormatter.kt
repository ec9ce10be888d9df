/*
 * Renders a command execution tree as text by walking it top-down: present at the root, then each
 * submit, then its primary command buffers, then the commands, render passes and secondary command
 * buffers inside them. Every level hands the same AsciiTreeBuilder down to the next. Containers
 * become nodes and single commands become leaves. Each child gets a last-child flag computed from
 * its index in its list. Begin and end commands that a node is already keyed on are filtered out
 * of its children before they are visited, so that flag is measured against the filtered list.
 */
package com.google.sherlock.frame.data.execution.format

import com.google.sherlock.frame.data.execution.commands.CommandExecutionTree
import com.google.sherlock.frame.data.execution.names.CommandNamePool

/** Formats a [CommandExecutionTree] into a printable ASCII tree. */
private object CommandExecutionTreeFormatter {

    /**
     * Only the public extension at the bottom calls this, and it swaps a null pool for
     * CommandNamePool.EMPTY, so the pool here is never null.
     */
    fun format(
        tree: CommandExecutionTree,
        commandNamePool: CommandNamePool
    ): String =
        buildAsciiTree(commandNamePool) {
            root(tree.vkQueuePresent, present()) {
                // With three submits lastIndex is 2, so only the third submit gets isLastChild
                // true. An empty list adds nothing under the root. The builder is passed through
                // the labeled this because the helper functions take it as a parameter rather than
                // as a receiver.
                tree.submits.forEachIndexed { index, submit ->
                    formatSubmit(this@buildAsciiTree, submit, isLastChild = index == tree.submits.lastIndex)
                }
            }
        }

    private fun formatSubmit(
        builder: AsciiTreeBuilder,
        submit: CommandExecutionTree.Submit,
        isLastChild: Boolean
    ) {
        builder.node(submit.vkQueueSubmit, builder.submit(), isLastChild) {
            submit.primaryCommandBuffers.forEachIndexed { index, primaryCommandBuffer ->
                formatPrimaryCommandBuffer(
                    builder,
                    primaryCommandBuffer,
                    isLastChild = index == submit.primaryCommandBuffers.lastIndex
                )
            }
        }
    }

    /**
     * Unlike a submit, which is keyed on one event, a primary buffer's node is keyed on both its
     * begin and its end event.
     */
    private fun formatPrimaryCommandBuffer(
        builder: AsciiTreeBuilder,
        primaryCommandBuffer: CommandExecutionTree.PrimaryCommandBuffer,
        isLastChild: Boolean
    ) {
        builder.node(
            primaryCommandBuffer.vkBeginCommandBuffer,
            primaryCommandBuffer.vkEndCommandBuffer,
            builder.primaryCommandBuffer(),
            isLastChild,
        ) {
            // The begin and end events are already handed to the node, so any child commands with
            // those events are dropped here. Filtering before indexing means the last remaining
            // child is still flagged as last, even when the end command was the final entry.
            val children = primaryCommandBuffer.children.filterNot {
                it is CommandExecutionTree.Command &&
                    (it.apiEvent == primaryCommandBuffer.vkBeginCommandBuffer ||
                        it.apiEvent == primaryCommandBuffer.vkEndCommandBuffer)
            }

            children.forEachIndexed { index, child ->
                formatChild(builder, child, isLastChild = index == children.lastIndex)
            }
        }
    }

    private fun formatChild(
        builder: AsciiTreeBuilder,
        child: CommandExecutionTree.PrimaryCommandBuffer.Child,
        isLastChild: Boolean
    ) {
        // Single commands become leaves labeled through builder.command. Secondary buffers and
        // render passes recurse into their own nodes.
        when (child) {
            is CommandExecutionTree.Command ->
                builder.leaf(child.apiEvent, builder.command(child.apiEvent), isLastChild)
            is CommandExecutionTree.SecondaryCommandBuffer ->
                formatSecondaryCommandBuffer(builder, child, isLastChild)
            is CommandExecutionTree.RenderPass ->
                formatRenderPass(builder, child, isLastChild)
        }
    }

    private fun formatRenderPass(
        builder: AsciiTreeBuilder,
        renderPass: CommandExecutionTree.RenderPass,
        isLastChild: Boolean
    ) {
        builder.node(
            renderPass.vkCmdBeginRenderPass,
            renderPass.vkCmdEndRenderPass,
            builder.renderPass(),
            isLastChild,
        ) {
            // This is the same filtering as for primary buffers, keyed on the render pass's own
            // begin and end events.
            val children = renderPass.children.filterNot {
                it is CommandExecutionTree.Command &&
                    (it.apiEvent == renderPass.vkCmdBeginRenderPass ||
                        it.apiEvent == renderPass.vkCmdEndRenderPass)
            }

            children.forEachIndexed { index, child ->
                val isLast = index == children.lastIndex
                // Inside a render pass, only commands and secondary command buffers are drawn.
                // There is no render pass branch at this level.
                when (child) {
                    is CommandExecutionTree.Command ->
                        builder.leaf(
                            child.apiEvent,
                            builder.command(child.apiEvent),
                            isLast
                        )
                    is CommandExecutionTree.SecondaryCommandBuffer ->
                        formatSecondaryCommandBuffer(builder, child, isLast)
                }
            }
        }
    }

    /**
     * The node is keyed only on the vkCmdExecuteCommands event that runs this buffer. Its own
     * begin and end commands are still removed from the commands listed beneath it.
     */
    private fun formatSecondaryCommandBuffer(
        builder: AsciiTreeBuilder,
        secondaryCommandBuffer: CommandExecutionTree.SecondaryCommandBuffer,
        isLastChild: Boolean
    ) {
        builder.node(
            secondaryCommandBuffer.vkCmdExecuteCommands,
            builder.secondaryCommandBuffer(),
            isLastChild,
        ) {
            val commands = secondaryCommandBuffer.commands.filterNot {
                it.apiEvent == secondaryCommandBuffer.vkBeginCommandBuffer ||
                    it.apiEvent == secondaryCommandBuffer.vkEndCommandBuffer
            }

            // Each remaining command is drawn as a leaf, and the one at the last filtered index
            // closes the branch.
            commands.forEachIndexed { index, command ->
                builder.leaf(
                    command.apiEvent,
                    builder.command(command.apiEvent),
                    index == commands.lastIndex
                )
            }
        }
    }
}

/**
 * Formats this tree into a printable ASCII tree. Without a [commandNamePool], commands are shown
 * by a fallback name.
 */
fun CommandExecutionTree.format(commandNamePool: CommandNamePool?): String =
    CommandExecutionTreeFormatter.format(this, commandNamePool ?: CommandNamePool.EMPTY)
