/*
 * Rebuilds a render-pass execution tree as a command execution tree, placing every recorded API
 * event ID under the primary buffer, render pass or secondary buffer it falls in. The constructor
 * indexes the command lists by their vkBeginCommandBuffer ID, and build() walks each submit's
 * primary buffers. For each primary it strips the IDs the skeleton already holds, then places the
 * rest by comparing them with render pass begin/end IDs. The nested builders gather children in
 * mutable lists until their build() is called.
 */
package com.google.sherlock.frame.data.execution.commands

import com.google.sherlock.frame.data.execution.renderpasses.RenderPassExecutionTree

/** A helper builder to construct a [CommandExecutionTree] from a [RenderPassExecutionTree]. */
class CommandExecutionTreeBuilder(
  private val executionTree: RenderPassExecutionTree,
  commands: List<Commands>,
) {
  /**
   * Lists the event IDs recorded between one buffer's begin and end, keyed by that begin ID.
   */
  sealed interface Commands {
    val vkBeginCommandBuffer: Int
    val commands: List<Int>
  }

  companion object {
    /**
     * Sorts the IDs here; the primary path sorts again, but secondary buffers keep this list's
     * order.
     */
    fun createCommands(vkBeginCommandBuffer: Int, commands: List<Int>): Commands {
      return CommandsImpl(vkBeginCommandBuffer, commands.sorted())
    }
  }

  /**
   * If two entries share a begin ID, associateBy keeps the last one.
   */
  private val commandsByVkBeginCommandBuffer = commands.associateBy { it.vkBeginCommandBuffer }

  fun build(): CommandExecutionTree {
    return CommandExecutionTree.createTree(
      vkQueuePresent = executionTree.vkQueuePresent,
      submits =
        executionTree.submits.map { submit ->
          CommandExecutionTree.createSubmit(
            vkQueueSubmit = submit.vkQueueSubmit,
            primaryCommandBuffers =
              submit.primaryCommandBuffers.map { primaryCommandBuffer ->
                buildPrimaryCommandBuffer(primaryCommandBuffer)
              },
          )
        },
    )
  }

  /**
   * Fixed fields come from the skeleton; children must be fully added before build() is called.
   */
  private class PrimaryCommandBufferBuilder(
    private val skeleton: RenderPassExecutionTree.PrimaryCommandBuffer
  ) {
    val children = mutableListOf<CommandExecutionTree.PrimaryCommandBuffer.Child>()

    fun build(): CommandExecutionTree.PrimaryCommandBuffer {
      return CommandExecutionTree.createPrimaryCommandBuffer(
        bufferHandle = skeleton.bufferHandle,
        batchIndex = skeleton.batchIndex,
        bufferIndex = skeleton.bufferIndex,
        vkBeginCommandBuffer = skeleton.vkBeginCommandBuffer,
        vkEndCommandBuffer = skeleton.vkEndCommandBuffer,
        children = children,
      )
    }
  }

  /**
   * Exposes the skeleton's bounds and secondaries so the primary pass can strip and place event
   * IDs before build().
   */
  private class RenderPassBuilder(private val skeleton: RenderPassExecutionTree.RenderPass) {
    val vkCmdBeginRenderPass
      get() = skeleton.vkCmdBeginRenderPass

    val vkCmdEndRenderPass
      get() = skeleton.vkCmdEndRenderPass

    val secondaryCommandBuffers
      get() = skeleton.secondaryCommandBuffers

    val children = mutableListOf<CommandExecutionTree.RenderPass.Child>()

    fun build(): CommandExecutionTree.RenderPass {
      return CommandExecutionTree.createRenderPass(
        vkCmdBeginRenderPass = skeleton.vkCmdBeginRenderPass,
        vkCmdEndRenderPass = skeleton.vkCmdEndRenderPass,
        children = children,
      )
    }
  }

  private fun buildPrimaryCommandBuffer(
    primary: RenderPassExecutionTree.PrimaryCommandBuffer
  ): CommandExecutionTree.PrimaryCommandBuffer {
    val primaryBuilder = PrimaryCommandBufferBuilder(primary)
    val secondaryCommandBuffers =
      primary.children
        .filterIsInstance<RenderPassExecutionTree.SecondaryCommandBuffer>()
        .map { buildSecondaryCommandBuffer(it) }
    val passBuilders =
      primary.children
        .filterIsInstance<RenderPassExecutionTree.RenderPass>()
        .map { RenderPassBuilder(it) }

    // A buffer with no entry in the map gets no commands, only its skeleton nodes.
    val set = mutableSetOf<Int>()
    set.addAll(commandsByVkBeginCommandBuffer[primary.vkBeginCommandBuffer]?.commands.orEmpty())
    set.remove(primary.vkBeginCommandBuffer)
    set.remove(primary.vkEndCommandBuffer)
    // Removes IDs that the tree already holds as structural nodes, so none appears twice as a
    // plain command.
    secondaryCommandBuffers.forEach { secondaryCommandBuffer ->
      set.remove(secondaryCommandBuffer.vkCmdExecuteCommands)
    }
    passBuilders.forEach { pass ->
      set.remove(pass.vkCmdBeginRenderPass)
      set.remove(pass.vkCmdEndRenderPass)
      pass.secondaryCommandBuffers.forEach { secondaryCommandBuffer ->
        set.remove(secondaryCommandBuffer.vkCmdExecuteCommands)
      }
    }
    // Sorted order lets a single forward sweep over the passes place every event.
    val apiEvents = set.sorted()

    var passIndex = 0
    apiEvents.forEach { apiEvent ->
      while (passIndex < passBuilders.size && apiEvent > passBuilders[passIndex].vkCmdEndRenderPass)
        passIndex++
      if (passIndex < passBuilders.size && apiEvent > passBuilders[passIndex].vkCmdBeginRenderPass)
        passBuilders[passIndex].children.add(CommandExecutionTree.createCommand(apiEvent))
      else primaryBuilder.children.add(CommandExecutionTree.createCommand(apiEvent))
    }

    // Insert secondaries into their render passes, then the passes and the primary's own
    // secondaries into the primary
    passBuilders.forEach { pass ->
      pass.secondaryCommandBuffers.forEach { secondaryCommandBuffer ->
        pass.children.add(buildSecondaryCommandBuffer(secondaryCommandBuffer))
      }
      // Primary children end up grouped by kind: direct commands first, then passes, then
      // secondaries, not merged by ID.
      primaryBuilder.children.add(pass.build())
    }
    primaryBuilder.children.addAll(secondaryCommandBuffers)
    return primaryBuilder.build()
  }

  /**
   * Builds a flat leaf: all remaining events become commands, with no pass splitting.
   */
  private fun buildSecondaryCommandBuffer(
    secondary: RenderPassExecutionTree.SecondaryCommandBuffer
  ): CommandExecutionTree.SecondaryCommandBuffer {
    val set = mutableSetOf<Int>()
    set.addAll(commandsByVkBeginCommandBuffer[secondary.vkBeginCommandBuffer]?.commands.orEmpty())
    set.remove(secondary.vkBeginCommandBuffer)
    set.remove(secondary.vkEndCommandBuffer)
    // mutableSetOf keeps insertion order, so commands follow the stored list's order and are not
    // sorted here.
    val apiEvents = set

    return CommandExecutionTree.createSecondaryCommandBuffer(
      bufferHandle = secondary.bufferHandle,
      vkCmdExecuteCommands = secondary.vkCmdExecuteCommands,
      executionIndex = secondary.executionIndex,
      vkBeginCommandBuffer = secondary.vkBeginCommandBuffer,
      vkEndCommandBuffer = secondary.vkEndCommandBuffer,
      commands = apiEvents.map { CommandExecutionTree.createCommand(it) },
    )
  }
}
