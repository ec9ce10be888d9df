/*
 * Models a Vulkan command tree as a sealed hierarchy in which a frame holds queue submits, each
 * submit holds batches, and each batch holds command buffers. Every node exposes an apiEvent
 * number and a children list, so callers can walk the tree without knowing the node kind. Command
 * buffers, render passes, secondary buffers and Test nodes take arbitrary child lists, while the
 * remaining kinds are leaves with empty children.
 */
package com.google.sherlock.frame.data.commandtree

/** A node in the Vulkan Command Tree. */
sealed class CommandTreeNode {
  abstract val apiEvent: Int

  abstract val children: List<CommandTreeNode>

  /** A presented frame with its queue submissions as children. */
  data class Frame(val vkQueuePresent: Int, private val frame: Int, val submissions: List<QueueSubmit>) :
    CommandTreeNode() {
    // A frame is keyed by its present call; the private frame number is not exposed but still
    // takes part in equals and hashCode.
    override val apiEvent = vkQueuePresent
    override val children: List<CommandTreeNode> = submissions
  }

  /** This is a vkQueueSubmit, has QueueSubmitBatches as children */
  data class QueueSubmit(val vkQueueSubmit: Int, val batches: List<QueueSubmitBatch>) : CommandTreeNode() {
    override val apiEvent = vkQueueSubmit
    override val children: List<CommandTreeNode> = batches
  }

  /** A batch within a vkQueueSubmit, has CommandBuffers as children */
  data class QueueSubmitBatch(val vkQueueSubmit: Int, val commandBuffers: List<CommandBuffer>) :
    CommandTreeNode() {
    /**
     * A batch takes its apiEvent from a submit number, as QueueSubmit does, so apiEvent alone may
     * not tell the two levels apart.
     */
    override val apiEvent = vkQueueSubmit
    override val children: List<CommandTreeNode> = commandBuffers
  }

  data class CommandBuffer(
    val vkQueueSubmit: Int,
    val vkBeginCommandBuffer: Int,
    val vkEndCommandBuffer: Int,
    val commandBufferHandle: Long,
    override val children: List<CommandTreeNode>
  ) : CommandTreeNode() {
    /**
     * Keyed by the submit call, not the begin or end call, which are kept as separate fields.
     */
    override val apiEvent = vkQueueSubmit
  }

  data class RenderPass(val vkCmdBeginRenderPass: Int, val vkCmdEndRenderPass: Int, override val children: List<CommandTreeNode>) :
    CommandTreeNode() {
    /**
     * A render pass reports its begin call, so its end call is reachable only through
     * vkCmdEndRenderPass.
     */
    override val apiEvent = vkCmdBeginRenderPass
  }

  /** A render pass without children, identified by a single render pass command. */
  data class MissingRenderPass(val vkCmdRenderPass: Int) : CommandTreeNode() {
    override val apiEvent = vkCmdRenderPass
    override val children = emptyList<CommandTreeNode>()
  }

  data class SecondaryCommandBuffer(
    val vkCmdExecuteCommands: Int,
    val commandBufferHandle: Long,
    val vkBeginCommandBuffer: Int,
    val vkEndCommandBuffer: Int,
    override val children: List<CommandTreeNode>
  ) : CommandTreeNode() {
    /**
     * Keyed by the execute-commands call that runs it.
     */
    override val apiEvent = vkCmdExecuteCommands
  }

  data class BasicCommand(override val apiEvent: Int, val functionName: String, val isDrawCall: Boolean) : CommandTreeNode() {
    override val children = emptyList<CommandTreeNode>()
  }

  data class MissingCommand(override val apiEvent: Int, val functionName: String) : CommandTreeNode() {
    override val children = emptyList<CommandTreeNode>()
  }

  data class Test(val id: Int, override val children: List<CommandTreeNode>) : CommandTreeNode() {
    /**
     * The id doubles as apiEvent.
     */
    override val apiEvent = id
  }
}
