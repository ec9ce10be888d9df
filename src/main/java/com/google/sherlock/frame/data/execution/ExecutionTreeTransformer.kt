/*
 * Converts a command-based execution tree into an ExecutionTree with debug labels nested in. Each
 * submit is walked down through primary command buffers, render passes, secondary command buffers
 * and commands, and each node is copied field by field. At each buffer or render pass, the labels
 * found under its begin event are passed with the converted children to LabelNester, which wraps
 * the children in label nodes. Commands that begin or end a label are dropped, because the label
 * nodes stand for them. The only way in is toExecutionTree, and the constructor builds the set of
 * label events once.
 */
package com.google.sherlock.frame.data.execution

import com.google.sherlock.frame.data.debuglabel.DebugLabelDataSource
import com.google.sherlock.frame.data.execution.commands.CommandExecutionTree

class ExecutionTreeTransformer private constructor(private val debugLabels: DebugLabelDataSource) {
  /**
   * Holds every label's begin and end event from getAll, across all buffers and render passes, so
   * onCommand can test any command in constant time.
   */
  private val labelDelimiterEvents =
    buildSet {
      for (label in debugLabels.getAll()) {
        add(label.begin)
        add(label.end)
      }
    }

  private fun onSubmit(submit: CommandExecutionTree.Submit): ExecutionTree.Submit {
    val primaryCommandBuffers = submit.primaryCommandBuffers.map { onPrimaryCommandBuffer(it) }
    return ExecutionTree.Submit(vkQueueSubmit = submit.vkQueueSubmit, primaryCommandBuffers = primaryCommandBuffers)
  }

  private fun onPrimaryCommandBuffer(
    primary: CommandExecutionTree.PrimaryCommandBuffer
  ): ExecutionTree.PrimaryCommandBuffer {
    // Labels are looked up by the event that opens this buffer; the render pass and secondary
    // paths key on their own begin events in the same way.
    val labels = debugLabels[primary.vkBeginCommandBuffer]
    // Only onCommand can return null here, so the children that drop out are exactly the label
    // delimiter commands.
    val tuples = primary.children.mapNotNull { onPrimaryChild(it) }
    return ExecutionTree.PrimaryCommandBuffer(
      bufferHandle = primary.bufferHandle,
      batchIndex = primary.batchIndex,
      bufferIndex = primary.bufferIndex,
      vkBeginCommandBuffer = primary.vkBeginCommandBuffer,
      vkEndCommandBuffer = primary.vkEndCommandBuffer,
      children =
        LabelNester.buildChildren(
          labels = labels,
          items = tuples,
          adapter = PrimaryChildAdapter,
        ),
    )
  }

  private fun onPrimaryChild(
    child: CommandExecutionTree.PrimaryCommandBuffer.Child
  ): ExecutionTree.PrimaryCommandBuffer.Child? {
    return when (child) {
      is CommandExecutionTree.RenderPass -> onRenderPass(child)
      is CommandExecutionTree.SecondaryCommandBuffer -> onSecondaryCommandBuffer(child)
      is CommandExecutionTree.Command -> onCommand(child)
    }
  }

  private fun onRenderPass(
    renderPass: CommandExecutionTree.RenderPass
  ): ExecutionTree.RenderPass {
    val labels = debugLabels[renderPass.vkCmdBeginRenderPass]
    val tuples = renderPass.children.mapNotNull { onRenderPassChild(it) }
    return ExecutionTree.RenderPass(
      vkCmdBeginRenderPass = renderPass.vkCmdBeginRenderPass,
      vkCmdEndRenderPass = renderPass.vkCmdEndRenderPass,
      children =
        LabelNester.buildChildren(
          labels = labels,
          items = tuples,
          adapter = RenderPassChildAdapter,
        ),
    )
  }

  private fun onRenderPassChild(
    child: CommandExecutionTree.RenderPass.Child
  ): ExecutionTree.RenderPass.Child? {
    return when (child) {
      is CommandExecutionTree.SecondaryCommandBuffer -> onSecondaryCommandBuffer(child)
      is CommandExecutionTree.Command -> onCommand(child)
    }
  }

  private fun onSecondaryCommandBuffer(
    secondary: CommandExecutionTree.SecondaryCommandBuffer
  ): ExecutionTree.SecondaryCommandBuffer {
    val labels = debugLabels[secondary.vkBeginCommandBuffer]
    val tuples = secondary.commands.mapNotNull { onCommand(it) }
    return ExecutionTree.SecondaryCommandBuffer(
      bufferHandle = secondary.bufferHandle,
      vkCmdExecuteCommands = secondary.vkCmdExecuteCommands,
      executionIndex = secondary.executionIndex,
      vkBeginCommandBuffer = secondary.vkBeginCommandBuffer,
      vkEndCommandBuffer = secondary.vkEndCommandBuffer,
      children =
        LabelNester.buildChildren(
          labels = labels,
          items = tuples,
          adapter = SecondaryChildAdapter,
        ),
    )
  }

  private fun onCommand(command: CommandExecutionTree.Command): ExecutionTree.Command? {
    // For a label with begin 12 and end 20, commands with apiEvent 12 and 20 are dropped here, and
    // LabelNester adds them back as one label node.
    if (command.apiEvent in labelDelimiterEvents) return null
    return ExecutionTree.Command(apiEvent = command.apiEvent)
  }

  companion object {
    /**
     * Create the tree representation using execution objects.
     *
     * @param executionTree A built tree of the frame's execution, based on commands and markers.
     * @param debugLabels Debug labels.
     */
    fun toExecutionTree(
      executionTree: CommandExecutionTree,
      debugLabels: DebugLabelDataSource,
    ): ExecutionTree {
      // One transformer serves the whole tree, so the delimiter set is built once per call, not
      // once per buffer.
      val transformer = ExecutionTreeTransformer(debugLabels)
      val submits = executionTree.submits.map { transformer.onSubmit(it) }
      return ExecutionTree(vkQueuePresent = executionTree.vkQueuePresent, submits = submits)
    }
  }
}
