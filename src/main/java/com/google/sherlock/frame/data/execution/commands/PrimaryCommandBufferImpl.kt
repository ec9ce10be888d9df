package com.google.sherlock.frame.data.execution.commands

import com.google.sherlock.frame.data.execution.commands.CommandExecutionTree.PrimaryCommandBuffer
import com.google.sherlock.frame.data.execution.commands.CommandExecutionTree.PrimaryCommandBuffer.Child

/** Implementation of [CommandExecutionTree.PrimaryCommandBuffer]. */
internal data class PrimaryCommandBufferImpl(
  override val bufferHandle: Long,
  override val batchIndex: Int,
  override val bufferIndex: Int,
  override val vkBeginCommandBuffer: Int,
  override val vkEndCommandBuffer: Int,
  override val children: List<Child>
) : PrimaryCommandBuffer
