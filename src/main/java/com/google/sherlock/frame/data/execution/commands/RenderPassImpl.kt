package com.google.sherlock.frame.data.execution.commands

import com.google.sherlock.frame.data.execution.commands.CommandExecutionTree.RenderPass
import com.google.sherlock.frame.data.execution.commands.CommandExecutionTree.RenderPass.Child

/** Implementation of [CommandExecutionTree.RenderPass]. */
internal data class RenderPassImpl(
  override val vkCmdBeginRenderPass: Int,
  override val vkCmdEndRenderPass: Int,
  override val children: List<Child>
) : RenderPass
