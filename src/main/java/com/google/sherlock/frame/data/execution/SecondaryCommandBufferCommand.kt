/*
 * Holds the integer values locating one event: present, submit, batch, buffer, primary begin,
 * execute call, execution index and secondary begin.
 */
package com.google.sherlock.frame.data.execution

data class SecondaryCommandBufferCommand(
  override val vkQueuePresent: Int,
  val vkQueueSubmit: Int,
  val batchIndex: Int,
  val bufferIndex: Int,
  val primaryVkBeginCommandBuffer: Int,
  val vkCmdExecuteCommands: Int,
  val executionIndex: Int,
  val secondaryVkBeginCommandBuffer: Int,
  val apiEvent: Int,
) : ExecutionPath
