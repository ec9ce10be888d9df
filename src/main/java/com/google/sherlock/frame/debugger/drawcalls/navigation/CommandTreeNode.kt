/*
 * Builds an immutable tree for a command list view from a StateExecutionTree. The tree has a
 * present root, then one child per submit, then primary command buffers, render passes, secondary
 * command buffers and commands, with per-command state leaves at the bottom. createRoot first
 * computes render pass debug names, then passes them down through the private builders. Each
 * builder extends its parent's ExecutionPath and its parent's Id, so a node's Id lists its child
 * indices from the root. Begin and end commands are filtered out before indexing, so those indices
 * count only the visible children, and nodeAt and markerPath walk the same indices back down.
 */
package com.google.sherlock.frame.debugger.drawcalls.navigation

import androidx.compose.ui.graphics.Color
import com.google.sherlock.frame.HandleFormatter
import com.google.sherlock.frame.data.debugnames.DebugNames
import com.google.sherlock.frame.data.execution.ExecutionPath
import com.google.sherlock.frame.data.execution.Present
import com.google.sherlock.frame.data.execution.PrimaryCommandBuffer
import com.google.sherlock.frame.data.execution.Submit
import com.google.sherlock.frame.data.execution.buffer
import com.google.sherlock.frame.data.execution.command
import com.google.sherlock.frame.data.execution.executes
import com.google.sherlock.frame.data.execution.names.CommandNamePool
import com.google.sherlock.frame.data.execution.renderPass
import com.google.sherlock.frame.data.execution.stateinfo.StateExecutionTree
import com.google.sherlock.frame.data.execution.submit
import com.google.sherlock.frame.data.renderpass.RenderPassSummary

/**
 * Represents a node in the Command List tree view.
 *
 * @property id The path to this node from the root (index at each level).
 * @property executionPath The path to find the associated draw call.
 * @property displayText Text to display in the node.
 * @property children List of child nodes.
 */
data class CommandTreeNode(
    val id: Id,
    val executionPath: ExecutionPath,
    val displayText: String,
    val children: List<CommandTreeNode> = emptyList(),
    val marker: Marker? = null,
) {

  /** Path from the root to this node. */
  data class Id(
      val indices: List<Int>,
  ) {
    /**
     * Number of steps from the root, so ROOT has depth 0 and a submit node has depth 1.
     */
    val depth get() = indices.size

    /**
     * Builds a new Id and leaves the receiver unchanged, because list plus element creates a new
     * list; for example Id([1, 2]).child(3) gives Id([1, 2, 3]).
     */
    fun child(index: Int) = Id(indices + index)

    companion object {
      // The empty index list addresses whichever node nodeAt or markerPath is called on.
      val ROOT = Id(emptyList())
    }
  }

  /** Marker information. */
  data class Marker(
      val color: Color?,
  )

  /**
   * Walks the indices from this node and returns null at the first index with no child, for
   * example [0, 5] when child 0 has only three children; an empty id returns this node.
   */
  fun nodeAt(id: Id): CommandTreeNode? {
    var node = this
    for (index in id.indices) {
      node = node.children.getOrNull(index) ?: return null
    }
    return node
  }

  /**
   * Collects this node and every node along the id, then keeps only those with a marker, so the
   * result runs from the top down. Unlike nodeAt, it indexes children directly, so an index out of
   * range throws IndexOutOfBoundsException instead of returning null.
   */
  fun markerPath(id: Id): List<CommandTreeNode> {
    val path = mutableListOf(this)
    var node = this
    for (index in id.indices) {
      node = node.children[index]
      path += node
    }
    return path.filter { it.marker != null }
  }

  /**
   * Depth-first recursion that stops at the first marker it finds; a leaf without a marker returns
   * false.
   */
  fun containsMarker(): Boolean = marker != null || children.any { it.containsMarker() }

  companion object {
    /**
     * Shown by commandNode when the name pool has no entry for a command's api event.
     */
    private const val FALLBACK_COMMAND_NAME = "Command"

    /** Creates a root node containing all submits and commands. */
    fun createRoot(
        tree: StateExecutionTree,
        commandNames: CommandNamePool,
        renderPasses: List<RenderPassSummary>,
        debugNames: DebugNames,
    ): CommandTreeNode {
      // Keyed by the same four values that fromRenderPass reads back from its render pass path, so
      // a lookup matches only when both sides give equal ints; associate keeps the last name when
      // two summaries share a key.
      val renderPassDebugNames =
          renderPasses.associate {
            RenderPassKey(
                it.vkQueueSubmit,
                it.batchIndex,
                it.bufferIndex,
                it.vkCmdBeginRenderPass,
            ) to HandleFormatter(debugNames, it.vkQueueSubmit).renderPass(it.handle).debugName
          }
      // Shared base of every ExecutionPath below, so each child path starts from the present.
      val presentPath = Present(tree.vkQueuePresent)
      // The root has a fixed label, and its child indices follow the order of tree.submits.
      return CommandTreeNode(
          id = Id.ROOT,
          executionPath = presentPath,
          displayText = "vkQueuePresentKHR",
          children =
              tree.submits.mapIndexed { index, submit ->
                fromSubmit(Id.ROOT.child(index), presentPath, submit, commandNames, renderPassDebugNames)
              },
          marker = null,
      )
    }

    private fun fromSubmit(
        id: Id,
        presentPath: Present,
        submit: StateExecutionTree.Submit,
        commandNames: CommandNamePool,
        renderPassDebugNames: Map<RenderPassKey, String>,
    ): CommandTreeNode {
      // Extends the present path with this submit's event; it becomes the base for every buffer
      // below.
      val submitPath = presentPath.submit(submit.vkQueueSubmit)
      return CommandTreeNode(
          id = id,
          executionPath = submitPath,
          displayText = "vkQueueSubmit",
          children =
              submit.primaryCommandBuffers.mapIndexed { index, primaryCommandBuffer ->
                fromPrimaryCommandBuffer(
                    id.child(index),
                    submitPath = submitPath,
                    primaryCommandBuffer = primaryCommandBuffer,
                    commandNames = commandNames,
                    renderPassDebugNames = renderPassDebugNames,
                )
              },
          marker = null,
      )
    }

    private fun fromPrimaryCommandBuffer(
        id: Id,
        submitPath: Submit,
        primaryCommandBuffer: StateExecutionTree.PrimaryCommandBuffer,
        commandNames: CommandNamePool,
        renderPassDebugNames: Map<RenderPassKey, String>,
    ): CommandTreeNode {
      // A primary buffer path is told apart by batch index, buffer index and its begin event
      // together.
      val primaryCommandBufferPath =
          submitPath.buffer(
              primaryCommandBuffer.batchIndex,
              primaryCommandBuffer.bufferIndex,
              primaryCommandBuffer.vkBeginCommandBuffer,
          )
      // Child indices are assigned after filtering, so they run 0, 1, 2 … over only the visible
      // children.
      return CommandTreeNode(
          id = id,
          executionPath = primaryCommandBufferPath,
          displayText = "vkBeginCommandBuffer",
          children =
              primaryCommandBuffer.children
                  .filterNot {
                    // Drops the buffer's own begin and end commands because this node already
                    // stands for them; secondary buffers and render passes are never filtered out.
                    it is StateExecutionTree.Command &&
                        (it.apiEvent == primaryCommandBuffer.vkBeginCommandBuffer ||
                            it.apiEvent == primaryCommandBuffer.vkEndCommandBuffer)
                  }
                  .mapIndexed { index, commandOrSecondary ->
                    when (commandOrSecondary) {
                      is StateExecutionTree.Command ->
                          commandNode(
                              id.child(index),
                              primaryCommandBufferPath.command(commandOrSecondary.apiEvent),
                              commandOrSecondary,
                              commandNames,
                          )
                      is StateExecutionTree.SecondaryCommandBuffer ->
                          fromSecondaryCommandBuffer(
                              id.child(index),
                              primaryCommandBufferPath,
                              commandOrSecondary,
                              commandNames,
                          )
                      is StateExecutionTree.RenderPass ->
                          fromRenderPass(
                              id.child(index),
                              primaryCommandBufferPath,
                              commandOrSecondary,
                              commandNames,
                              renderPassDebugNames,
                          )
                    }
                  },
          marker = null,
      )
    }

    /**
     * Being a data class gives it equals and hashCode by value, which the map lookups in
     * fromRenderPass depend on.
     */
    private data class RenderPassKey(
        val vkQueueSubmit: Int,
        val batchIndex: Int,
        val bufferIndex: Int,
        val vkCmdBeginRenderPass: Int,
    )

    private fun fromRenderPass(
        id: Id,
        primaryCommandBufferPath: PrimaryCommandBuffer,
        renderPass: StateExecutionTree.RenderPass,
        commandNames: CommandNamePool,
        renderPassDebugNames: Map<RenderPassKey, String>,
    ): CommandTreeNode {
      /**
       * Extends the primary buffer path with the render pass's begin event; this path becomes the
       * node's executionPath.
       */
      val renderPassPath = primaryCommandBufferPath.renderPass(renderPass.vkCmdBeginRenderPass)
      /**
       * Rebuilt from the path's own fields so it matches the keys built from the summaries in
       * createRoot.
       */
      val renderPassKey =
          RenderPassKey(
              renderPassPath.vkQueueSubmit,
              renderPassPath.batchIndex,
              renderPassPath.bufferIndex,
              renderPassPath.vkCmdBeginRenderPass,
          )
      /**
       * A missing key gives null, which orEmpty turns into an empty string; ifEmpty then shows
       * "vkCmdBeginRenderPass", and it does the same when the debug name itself is empty.
       */
      return CommandTreeNode(
          id = id,
          executionPath = renderPassPath,
          displayText = renderPassDebugNames[renderPassKey].orEmpty().ifEmpty { "vkCmdBeginRenderPass" },
          children =
              renderPass.children
                  .filterNot {
                    // Hides the render pass's own begin and end commands, the same way the primary
                    // buffer hides its begin and end.
                    it is StateExecutionTree.Command &&
                        (it.apiEvent == renderPass.vkCmdBeginRenderPass ||
                            it.apiEvent == renderPass.vkCmdEndRenderPass)
                  }
                  .mapIndexed { index, commandOrSecondary ->
                    when (commandOrSecondary) {
                      is StateExecutionTree.Command ->
                          commandNode(
                              id.child(index),
                              primaryCommandBufferPath.command(commandOrSecondary.apiEvent),
                              commandOrSecondary,
                              commandNames,
                          )
                      is StateExecutionTree.SecondaryCommandBuffer ->
                          fromSecondaryCommandBuffer(
                              id.child(index),
                              primaryCommandBufferPath,
                              commandOrSecondary,
                              commandNames,
                          )
                    }
                  },
          marker = null,
      )
    }

    private fun fromSecondaryCommandBuffer(
        id: Id,
        primaryCommandBufferPath: PrimaryCommandBuffer,
        secondaryCommandBuffer: StateExecutionTree.SecondaryCommandBuffer,
        commandNames: CommandNamePool,
    ): CommandTreeNode {
      // The secondary buffer is reached through the primary buffer's vkCmdExecuteCommands command,
      // then by its execution index and its own begin event.
      val secondaryCommandBufferPath =
          primaryCommandBufferPath
              .command(secondaryCommandBuffer.vkCmdExecuteCommands)
              .executes(
                  secondaryCommandBuffer.executionIndex,
                  secondaryCommandBuffer.vkBeginCommandBuffer,
              )
      return CommandTreeNode(
          id = id,
          executionPath = secondaryCommandBufferPath,
          displayText = "vkCmdExecuteCommands",
          children =
              secondaryCommandBuffer.commands
                  .filterNot {
                    // A secondary buffer holds only commands, so filtering compares api events
                    // alone, with no type check.
                    it.apiEvent == secondaryCommandBuffer.vkBeginCommandBuffer ||
                        it.apiEvent == secondaryCommandBuffer.vkEndCommandBuffer
                  }
                  .mapIndexed { index, command ->
                    commandNode(
                        id.child(index),
                        secondaryCommandBufferPath.command(command.apiEvent),
                        command,
                        commandNames,
                    )
                  },
          marker = null,
      )
    }

    /**
     * Each active state becomes a leaf that reuses the command's executionPath, so selecting a
     * state leaf resolves to the same command; its label comes from the state's type.
     */
    private fun commandNode(
        id: Id,
        commandPath: ExecutionPath,
        command: StateExecutionTree.Command,
        commandNames: CommandNamePool,
    ) =
        CommandTreeNode(
            id = id,
            executionPath = commandPath,
            displayText = commandNames.getOrDefault(command.apiEvent, FALLBACK_COMMAND_NAME),
            children =
                command.activeStates.mapIndexed { index, state ->
                  CommandTreeNode(
                      id = id.child(index),
                      executionPath = commandPath,
                      displayText = "State: ${state.type}",
                  )
                },
            marker = null,
        )
  }
}
