/*
 * Converts a CommandExecutionTree into a StateExecutionTree of the same shape, attaching to each
 * command the active states recorded for its API event. The active-state list is grouped by
 * command event once, at construction. build() then walks submits, primary command buffers, render
 * passes and secondary command buffers, copying their handles, indices and boundary events. Each
 * leaf command is resolved through buildCommand against that shared map.
 */
package com.google.sherlock.frame.data.execution.stateinfo

import com.google.sherlock.frame.data.execution.ActiveState
import com.google.sherlock.frame.data.execution.commands.CommandExecutionTree

/**
 * Builds the state execution tree with all command active states.
 */
class StateExecutionTreeBuilder(
  private val commandExecutionTree: CommandExecutionTree,
  private val activeStates: List<CommandActiveState>
) {
  /**
   * Grouping keeps input order and duplicates: states with commandApiEvent 7, 7 and 9 give key 7
   * mapped to two ActiveStates in list order, and key 9 to one.
   */
  private val activeStatesByCommand: Map<Int, List<ActiveState>> =
    activeStates.groupBy(
      { it.commandApiEvent },
      {
        ActiveState(
          apiEvent = it.stateApiEvent,
          type = it.stateType
        )
      }
    )

  fun build(): StateExecutionTree {
    return StateExecutionTree.createTree(
      vkQueuePresent = commandExecutionTree.vkQueuePresent,
      submits = commandExecutionTree.submits.map { submit ->
        StateExecutionTree.createSubmit(
          vkQueueSubmit = submit.vkQueueSubmit,
          primaryCommandBuffers = submit.primaryCommandBuffers.map { buildPrimaryCommandBuffer(it) }
        )
      }
    )
  }

  private fun buildPrimaryCommandBuffer(primary: CommandExecutionTree.PrimaryCommandBuffer): StateExecutionTree.PrimaryCommandBuffer {
    return StateExecutionTree.createPrimaryCommandBuffer(
      bufferHandle = primary.bufferHandle,
      batchIndex = primary.batchIndex,
      bufferIndex = primary.bufferIndex,
      vkBeginCommandBuffer = primary.vkBeginCommandBuffer,
      vkEndCommandBuffer = primary.vkEndCommandBuffer,
      children = primary.children.map {
        // Render passes are built only from this branch, and each child becomes a
        // StateExecutionTree node in its original order.
        when (it) {
          is CommandExecutionTree.Command -> buildCommand(it.apiEvent)
          is CommandExecutionTree.SecondaryCommandBuffer -> buildSecondaryCommandBuffer(it)
          is CommandExecutionTree.RenderPass -> buildRenderPass(it)
        }
      }
    )
  }

  private fun buildRenderPass(renderPass: CommandExecutionTree.RenderPass): StateExecutionTree.RenderPass {
    return StateExecutionTree.createRenderPass(
      vkCmdBeginRenderPass = renderPass.vkCmdBeginRenderPass,
      vkCmdEndRenderPass = renderPass.vkCmdEndRenderPass,
      children = renderPass.children.map {
        // Render pass children are only commands or secondary buffers, so this when has no render
        // pass case.
        when (it) {
          is CommandExecutionTree.Command -> buildCommand(it.apiEvent)
          is CommandExecutionTree.SecondaryCommandBuffer -> buildSecondaryCommandBuffer(it)
        }
      }
    )
  }

  private fun buildSecondaryCommandBuffer(secondary: CommandExecutionTree.SecondaryCommandBuffer): StateExecutionTree.SecondaryCommandBuffer {
    return StateExecutionTree.createSecondaryCommandBuffer(
      bufferHandle = secondary.bufferHandle,
      vkCmdExecuteCommands = secondary.vkCmdExecuteCommands,
      executionIndex = secondary.executionIndex,
      vkBeginCommandBuffer = secondary.vkBeginCommandBuffer,
      vkEndCommandBuffer = secondary.vkEndCommandBuffer,
      commands = secondary.commands.map { buildCommand(it.apiEvent) }
    )
  }

  /**
   * Commands with no recorded state get an empty list, and states whose command event matches no
   * command in the tree are never read.
   */
  private fun buildCommand(apiEvent: Int): StateExecutionTree.Command {
    return StateExecutionTree.createCommand(
      apiEvent = apiEvent,
      activeStates = activeStatesByCommand[apiEvent] ?: emptyList()
    )
  }
}
