/*
 * Holds one queue submission: its vkQueueSubmit event id and the primary command buffers it
 * carries, as a Submit.
 */
package com.google.sherlock.frame.data.execution.commands

import com.google.sherlock.frame.data.execution.commands.CommandExecutionTree.PrimaryCommandBuffer
import com.google.sherlock.frame.data.execution.commands.CommandExecutionTree.Submit

internal data class SubmitImpl(
  override val vkQueueSubmit: Int,
  override val primaryCommandBuffers: List<PrimaryCommandBuffer>,
) : Submit
