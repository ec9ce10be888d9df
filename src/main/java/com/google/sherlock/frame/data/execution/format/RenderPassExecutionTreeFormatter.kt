/*
 * Renders a render-pass-level execution tree as text. It follows the same present, submit and
 * primary command buffer path as the command tree formatter, but it stops at render passes and
 * secondary command buffers. Secondary buffers are drawn as leaves keyed on their
 * vkCmdExecuteCommands event, so no individual commands appear. Each level passes the shared
 * AsciiTreeBuilder down together with a last-child flag derived from the child's index in its
 * list.
 */
package com.google.sherlock.frame.data.execution.format

import com.google.sherlock.frame.data.execution.names.CommandNamePool
import com.google.sherlock.frame.data.execution.renderpasses.RenderPassExecutionTree

/** Formats a [RenderPassExecutionTree] into a printable ASCII tree. */
private object RenderPassExecutionTreeFormatter {

    /**
     * Only the extension at the bottom reaches this, and it turns a null pool into
     * CommandNamePool.EMPTY.
     */
    fun format(
        tree: RenderPassExecutionTree,
        commandNamePool: CommandNamePool
    ): String =
        buildAsciiTree(commandNamePool) {
            root(tree.vkQueuePresent, present()) {
                // With two submits lastIndex is 1, so the second submit is drawn as the final
                // branch. An empty list leaves the root with no children.
                tree.submits.forEachIndexed { index, submit ->
                    formatSubmit(this@buildAsciiTree, submit, isLastChild = index == tree.submits.lastIndex)
                }
            }
        }

    private fun formatSubmit(
        builder: AsciiTreeBuilder,
        submit: RenderPassExecutionTree.Submit,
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

    private fun formatPrimaryCommandBuffer(
        builder: AsciiTreeBuilder,
        primaryCommandBuffer: RenderPassExecutionTree.PrimaryCommandBuffer,
        isLastChild: Boolean
    ) {
        builder.node(
            primaryCommandBuffer.vkBeginCommandBuffer,
            primaryCommandBuffer.vkEndCommandBuffer,
            builder.primaryCommandBuffer(),
            isLastChild,
        ) {
            // Children are not filtered here. The branches below handle only render passes and
            // secondary buffers, so there are no begin or end commands to remove.
            primaryCommandBuffer.children.forEachIndexed { index, child ->
                formatPrimaryChild(
                    builder,
                    child,
                    isLastChild = index == primaryCommandBuffer.children.lastIndex
                )
            }
        }
    }

    /**
     * Render passes become nodes and secondary buffers become leaves. There is no branch for
     * single commands at this level.
     */
    private fun formatPrimaryChild(
        builder: AsciiTreeBuilder,
        child: RenderPassExecutionTree.PrimaryCommandBuffer.Child,
        isLastChild: Boolean
    ) {
        when (child) {
            is RenderPassExecutionTree.SecondaryCommandBuffer ->
                formatSecondaryCommandBuffer(builder, child, isLastChild)
            is RenderPassExecutionTree.RenderPass ->
                formatRenderPass(builder, child, isLastChild)
        }
    }

    private fun formatRenderPass(
        builder: AsciiTreeBuilder,
        renderPass: RenderPassExecutionTree.RenderPass,
        isLastChild: Boolean
    ) {
        builder.node(
            renderPass.vkCmdBeginRenderPass,
            renderPass.vkCmdEndRenderPass,
            builder.renderPass(),
            isLastChild,
        ) {
            // A render pass lists only the secondary buffers executed inside it. Each one is
            // flagged as last by its index in that list.
            renderPass.secondaryCommandBuffers.forEachIndexed { index, secondaryCommandBuffer ->
                formatSecondaryCommandBuffer(
                    builder,
                    secondaryCommandBuffer,
                    isLastChild = index == renderPass.secondaryCommandBuffers.lastIndex
                )
            }
        }
    }

    private fun formatSecondaryCommandBuffer(
        builder: AsciiTreeBuilder,
        secondaryCommandBuffer: RenderPassExecutionTree.SecondaryCommandBuffer,
        isLastChild: Boolean
    ) {
        // This is drawn as a leaf rather than a node, so a secondary buffer's own commands are
        // never expanded in this view.
        builder.leaf(
            secondaryCommandBuffer.vkCmdExecuteCommands,
            builder.secondaryCommandBuffer(),
            isLastChild
        )
    }
}

/** Formats this tree into a printable ASCII tree. */
fun RenderPassExecutionTree.format(commandNamePool: CommandNamePool?): String =
    RenderPassExecutionTreeFormatter.format(this, commandNamePool ?: CommandNamePool.EMPTY)
