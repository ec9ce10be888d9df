/*
 * Renders a StateExecutionTree as ASCII text by walking it top down inside an AsciiTreeBuilder.
 * The present is the root, submits hang under it and primary command buffers under each submit,
 * with render passes, secondary buffers and commands nested below. Each level computes isLast by
 * comparing a child's index with lastIndex, so the builder can tell the final sibling apart. Begin
 * and end commands that an enclosing node already shows are filtered out before indices are taken,
 * so isLast always refers to the filtered list.
 */
package com.google.sherlock.frame.data.execution.format

import com.google.sherlock.frame.data.execution.names.CommandNamePool
import com.google.sherlock.frame.data.execution.stateinfo.StateExecutionTree

private object StateExecutionTreeFormatter {
  /**
   * The name pool is handed to the builder once, and every nested call reuses that same builder as
   * its receiver.
   */
  fun format(tree: StateExecutionTree, commandNamePool: CommandNamePool): String = buildAsciiTree(commandNamePool) {
    root(tree.vkQueuePresent, present()) {
      tree.submits.forEachIndexed { index, submit ->
        formatSubmit(submit, isLast = index == tree.submits.lastIndex)
      }
    }
  }

  private fun AsciiTreeBuilder.formatSubmit(submit: StateExecutionTree.Submit, isLast: Boolean) {
    node(submit.vkQueueSubmit, submit(), isLast = isLast) {
      submit.primaryCommandBuffers.forEachIndexed { index, primary ->
        formatPrimaryCommandBuffer(primary, isLast = index == submit.primaryCommandBuffers.lastIndex)
      }
    }
  }

  private fun AsciiTreeBuilder.formatPrimaryCommandBuffer(
    primary: StateExecutionTree.PrimaryCommandBuffer,
    isLast: Boolean,
  ) {
    node(primary.vkBeginCommandBuffer, primary.vkEndCommandBuffer, primaryCommandBuffer(), isLast = isLast) {
      formatChildren(
        children = primary.children,
        vkBeginCommandBuffer = primary.vkBeginCommandBuffer,
        vkEndCommandBuffer = primary.vkEndCommandBuffer,
      )
    }
  }

  /**
   * Shared by primary and secondary buffers, which pass their own begin and end events for
   * filtering. For example, children [begin 10, draw 11, end 12] leave only draw 11, which then
   * gets isLast = true.
   */
  private fun AsciiTreeBuilder.formatChildren(
    children: List<StateExecutionTree.PrimaryCommandBuffer.Child>,
    vkBeginCommandBuffer: Int,
    vkEndCommandBuffer: Int,
  ) {
    // The begin/end commands are already shown by the enclosing node.
    val formatChildren = children.filterNot { child ->
      child is StateExecutionTree.Command && (child.apiEvent == vkBeginCommandBuffer || child.apiEvent == vkEndCommandBuffer)
    }

    formatChildren.forEachIndexed { index, child ->
      val isLastChild = index == formatChildren.lastIndex
      when (child) {
        is StateExecutionTree.Command -> formatCommand(child, isLast = isLastChild)
        is StateExecutionTree.SecondaryCommandBuffer -> formatSecondaryCommandBuffer(child, isLast = isLastChild)
        is StateExecutionTree.RenderPass -> formatRenderPass(child, isLast = isLastChild)
      }
    }
  }

  private fun AsciiTreeBuilder.formatRenderPass(renderPass: StateExecutionTree.RenderPass, isLast: Boolean) {
    node(renderPass.vkCmdBeginRenderPass, renderPass.vkCmdEndRenderPass, renderPass(), isLast = isLast) {
      // Same filtering as formatChildren, but against the render pass's own begin and end events,
      // before indices are counted.
      val children = renderPass.children.filterNot { child ->
        child is StateExecutionTree.Command &&
            (child.apiEvent == renderPass.vkCmdBeginRenderPass || child.apiEvent == renderPass.vkCmdEndRenderPass)
      }
      children.forEachIndexed { index, child ->
        val isLastChild = index == children.lastIndex
        // Inside a render pass, only commands and secondary buffers are drawn.
        when (child) {
          is StateExecutionTree.Command -> formatCommand(child, isLast = isLastChild)
          is StateExecutionTree.SecondaryCommandBuffer -> formatSecondaryCommandBuffer(child, isLast = isLastChild)
        }
      }
    }
  }

  private fun AsciiTreeBuilder.formatSecondaryCommandBuffer(
    secondary: StateExecutionTree.SecondaryCommandBuffer,
    isLast: Boolean,
  ) {
    // The node is labelled by the executing command in the parent, while the secondary buffer's
    // own begin and end events are only used to drop those commands from its list.
    node(secondary.vkCmdExecuteCommands, secondaryCommandBuffer(), isLast = isLast) {
      formatChildren(
        children = secondary.commands,
        vkBeginCommandBuffer = secondary.vkBeginCommandBuffer,
        vkEndCommandBuffer = secondary.vkEndCommandBuffer,
      )
    }
  }

  private fun AsciiTreeBuilder.formatCommand(command: StateExecutionTree.Command, isLast: Boolean) {
    // A command with no active states is a leaf; otherwise it opens a node with one leaf per
    // state, and the last state closes the branch.
    if (command.activeStates.isEmpty()) {
      leaf(command.apiEvent, command(command.apiEvent), isLast = isLast)
    } else {
      node(command.apiEvent, command(command.apiEvent), isLast = isLast) {
        command.activeStates.forEachIndexed { index, state ->
          leaf(state.apiEvent, state(state), isLast = index == command.activeStates.lastIndex)
        }
      }
    }
  }
}

/**
 * Formats this tree into a printable ASCII tree. Without a [commandNamePool], commands are shown
 * by a fallback name.
 */
fun StateExecutionTree.format(commandNamePool: CommandNamePool?): String =
  StateExecutionTreeFormatter.format(this, commandNamePool ?: CommandNamePool.EMPTY)
