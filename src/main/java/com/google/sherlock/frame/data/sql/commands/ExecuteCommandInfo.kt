package com.google.sherlock.frame.data.sql.commands

/**
 * A vkCmdExecuteCommands event with the secondary command buffer instance it runs.
 */
internal data class ExecuteCommandInfo(
  val vkCmdExecuteCommands: Int,
  val commandBufferInstanceId: Int,
  val commandBufferHandle: Long,
  val vkBeginCommandBuffer: Int,
  val vkEndCommandBuffer: Int,
)
