package com.google.sherlock.frame.data.execution.commands

/**
 * Position of a child in event order: a secondary at its vkCmdExecuteCommands, a pass at its
 * begin.
 */
private fun CommandExecutionTree.PrimaryCommandBuffer.Child.getEventId(): Int {
  return when (this) {
    is CommandExecutionTree.Command -> apiEvent
    is CommandExecutionTree.SecondaryCommandBuffer -> vkCmdExecuteCommands
    is CommandExecutionTree.RenderPass -> vkCmdBeginRenderPass
  }
}

/**
 * Breaks ties among secondaries that share one vkCmdExecuteCommands. Other children use 0.
 */
private fun CommandExecutionTree.PrimaryCommandBuffer.Child.getExecutionOrder(): Int {
  return when (this) {
    is CommandExecutionTree.Command -> 0
    is CommandExecutionTree.SecondaryCommandBuffer -> executionIndex
    is CommandExecutionTree.RenderPass -> 0
  }
}

private fun CommandExecutionTree.RenderPass.Child.getEventId(): Int {
  return when (this) {
    is CommandExecutionTree.Command -> apiEvent
    is CommandExecutionTree.SecondaryCommandBuffer -> vkCmdExecuteCommands
  }
}

private fun CommandExecutionTree.RenderPass.Child.getExecutionOrder(): Int {
  return when (this) {
    is CommandExecutionTree.Command -> 0
    is CommandExecutionTree.SecondaryCommandBuffer -> executionIndex
  }
}
