/*
 * Turns a RenderPassExecutionTree into an immutable tree of display nodes, rooted at the present
 * call. createRoot walks the submits, then primary command buffers, then render passes and
 * secondary command buffers, down to single commands and their active states. Each level builds
 * its ExecutionPath from its parent's path and passes it down, so paths are built top-down. A
 * child's Id is its parent's Id plus its index in the filtered child list, so nodeAt on the root
 * can follow the indices back to it.
 */
package com.google.sherlock.frame.debugger.drawcalls.navigation

import com.google.sherlock.frame.data.execution.ExecutionPath
import com.google.sherlock.frame.data.execution.Present
import com.google.sherlock.frame.data.execution.PrimaryCommandBuffer
import com.google.sherlock.frame.data.execution.Submit
import com.google.sherlock.frame.data.execution.buffer
import com.google.sherlock.frame.data.execution.command
import com.google.sherlock.frame.data.execution.executes
import com.google.sherlock.frame.data.execution.submit
import com.google.sherlock.frame.data.execution.names.CommandNamePool
import com.google.sherlock.frame.data.execution.renderpasses.RenderPassExecutionTree

/**
 * A node in the command tree.
 *
 * [id] is a tuple of child indices from the root of the tree.
 */
data class CommandTreeNode(
  val id: Id,
  val executionPath: ExecutionPath?,
  val displayText: String,
  val children: List<CommandTreeNode> = emptyList(),
) {

  data class Id(val indices: List<Int>) {
    /**
     * Returns a new Id and leaves the receiver unchanged; for example, [1, 0].child(2) gives [1,
     * 0, 2].
     */
    fun child(index: Int) = Id(indices + index)

    companion object {
      val ROOT = Id(emptyList())
    }
  }

  /**
   * Ids built by createRoot start at Id.ROOT, so call this on the root node. Any out-of-range
   * index yields null, and an empty id returns this node.
   */
  fun nodeAt(id: Id): CommandTreeNode? {
    var current = this
    for (i in id.indices) {
      current = current.children.getOrNull(i) ?: return null
    }
    return current
  }

  companion object {
    private const val FALLBACK_COMMAND_NAME = "Command"

    private fun fromSecondaryCommandBuffer(
      id: Id,
      primaryCommandBufferPath: PrimaryCommandBuffer,
      secondary: RenderPassExecutionTree.SecondaryCommandBuffer,
      commandNames: CommandNamePool,
    ): CommandTreeNode {
      // The secondary buffer's path is anchored at the vkCmdExecuteCommands call in the primary
      // buffer, then narrowed by the execution index and the secondary's own begin event.
      val secondaryCommandBufferPath =
        executes(
          command(primaryCommandBufferPath, secondary.vkCmdExecuteCommands),
          secondary.executionIndex,
          secondary.vkBeginCommandBuffer,
        )
      val children =
        secondary.commands
          .filterNot {
            // The begin and end markers are removed before mapIndexed, so child indices count only
            // the remaining commands; for example, [begin, draw, end] yields a single child at
            // index 0.
            it.apiEvent == secondary.vkBeginCommandBuffer || it.apiEvent == secondary.vkEndCommandBuffer
          }
          .mapIndexed { index, command ->
            commandNode(
              id.child(index),
              command(secondaryCommandBufferPath, command.apiEvent),
              command,
              commandNames,
            )
          }
      return CommandTreeNode(
        id,
        secondaryCommandBufferPath,
        "vkCmdExecuteCommands",
        children,
      )
    }

    private fun commandNode(
      id: Id,
      commandPath: ExecutionPath,
      command: RenderPassExecutionTree.Command,
      commandNames: CommandNamePool,
    ): CommandTreeNode {
      // Any event that is not in the name pool is shown as "Command".
      val name = commandNames.getOrDefault(command.apiEvent, FALLBACK_COMMAND_NAME)
      // Each active state becomes a leaf with a null executionPath, indexed under the command's
      // own Id.
      val activeStates =
        command.activeStates.mapIndexed { index, state ->
          CommandTreeNode(
            id.child(index),
            null,
            "State: ${state.type}",
          )
        }
      return CommandTreeNode(
        id,
        commandPath,
        name,
        activeStates,
      )
    }

    private fun fromRenderPass(
      id: Id,
      primaryCommandBufferPath: PrimaryCommandBuffer,
      renderPass: RenderPassExecutionTree.RenderPass,
      commandNames: CommandNamePool,
    ): CommandTreeNode {
      val children =
        renderPass.children
          .filterNot {
            // Only Command entries that match this pass's begin or end event are dropped;
            // secondary command buffers inside the pass stay and keep their order.
            it is RenderPassExecutionTree.Command &&
              (it.apiEvent == renderPass.vkCmdBeginRenderPass || it.apiEvent == renderPass.vkCmdEndRenderPass)
          }
          .mapIndexed { index, pb ->
            when (pb) {
              is RenderPassExecutionTree.Command ->
                commandNode(
                  id.child(index),
                  command(primaryCommandBufferPath, pb.apiEvent),
                  pb,
                  commandNames,
                )
              is RenderPassExecutionTree.SecondaryCommandBuffer ->
                fromSecondaryCommandBuffer(
                  id.child(index),
                  primaryCommandBufferPath,
                  pb,
                  commandNames,
                )
            }
          }
      // The render pass node has no execution path of its own. The commands inside it take paths
      // built from the primary buffer's path.
      return CommandTreeNode(
        id,
        null,
        "vkCmdBeginRenderPass",
        children,
      )
    }

    private fun fromPrimaryCommandBuffer(
      id: Id,
      submitPath: Submit,
      primary: RenderPassExecutionTree.PrimaryCommandBuffer,
      commandNames: CommandNamePool,
    ): CommandTreeNode {
      // The primary buffer is placed within the submit by its batch and buffer indices and its
      // begin event.
      val primaryCommandBufferPath =
        buffer(
          submitPath,
          primary.batchIndex,
          primary.bufferIndex,
          primary.vkBeginCommandBuffer,
        )
      val children =
        primary.children
          .filterNot {
            // This drops the buffer's own begin and end markers, so the remaining children are
            // indexed from 0 without gaps.
            it is RenderPassExecutionTree.Command &&
              (it.apiEvent == primary.vkBeginCommandBuffer || it.apiEvent == primary.vkEndCommandBuffer)
          }
          .mapIndexed { index, pb ->
            when (pb) {
              is RenderPassExecutionTree.Command ->
                commandNode(
                  id.child(index),
                  command(primaryCommandBufferPath, pb.apiEvent),
                  pb,
                  commandNames,
                )
              is RenderPassExecutionTree.SecondaryCommandBuffer ->
                fromSecondaryCommandBuffer(
                  id.child(index),
                  primaryCommandBufferPath,
                  pb,
                  commandNames,
                )
              is RenderPassExecutionTree.RenderPass ->
                fromRenderPass(
                  id.child(index),
                  primaryCommandBufferPath,
                  pb,
                  commandNames,
                )
            }
          }
      return CommandTreeNode(
        id,
        primaryCommandBufferPath,
        "vkBeginCommandBuffer",
        children,
      )
    }

    private fun fromSubmit(
      id: Id,
      presentPath: Present,
      submit: RenderPassExecutionTree.Submit,
      commandNames: CommandNamePool,
    ): CommandTreeNode {
      // Every primary buffer under this submit builds its path from this submit path.
      val submitPath = submit(presentPath, submit.vkQueueSubmit)
      val children =
        submit.primaryCommandBuffers.mapIndexed { index, pb ->
          fromPrimaryCommandBuffer(id.child(index), submitPath, pb, commandNames)
        }
      return CommandTreeNode(
        id,
        submitPath,
        "vkQueueSubmit",
        children,
      )
    }

    fun createRoot(
      tree: RenderPassExecutionTree,
      commandNames: CommandNamePool,
    ): CommandTreeNode {
      // Every path in the tree starts from this present path.
      val presentPath = Present(tree.vkQueuePresent)
      val children =
        tree.submits.mapIndexed { index, submit ->
          fromSubmit(Id.ROOT.child(index), presentPath, submit, commandNames)
        }
      // The root holds Id.ROOT, whose index list is empty, so nodeAt(Id.ROOT) returns the root
      // itself.
      return CommandTreeNode(Id.ROOT, presentPath, "vkQueuePresentKHR", children)
    }
  }
}
