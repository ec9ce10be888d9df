package com.google.sherlock.frame.data.execution.renderpasses

sealed interface RenderPassExecutionTree {
  val vkQueuePresent: Int
  val submits: List<Submit>

  sealed interface Submit {
    val vkQueueSubmit: Int
    val primaryCommandBuffers: List<PrimaryCommandBuffer>
  }

  sealed interface PrimaryCommandBuffer {
    val bufferHandle: Long
    val vkBeginCommandBuffer: Int
    val vkEndCommandBuffer: Int
    val children: List<Child>

    /**
     * Sealed, so a when over children needs no else branch.
     */
    sealed interface Child
  }

  sealed interface RenderPass : PrimaryCommandBuffer.Child {
    val vkCmdBeginRenderPass: Int
    val vkCmdEndRenderPass: Int
    val secondaryCommandBuffers: List<SecondaryCommandBuffer>
  }

  /**
   * Can sit directly under a primary buffer or inside a render pass.
   */
  sealed interface SecondaryCommandBuffer : PrimaryCommandBuffer.Child {
    val bufferHandle: Long
    val vkCmdExecuteCommands: Int

    /** The order of this buffer in the execution of all render passes. */
    val executionIndex: Int

    val vkBeginCommandBuffer: Int
    val vkEndCommandBuffer: Int
  }
}

/**
 * Execute call for secondaries, begin call for render passes.
 */
private val RenderPassExecutionTree.PrimaryCommandBuffer.Child.eventId: Int
  get() =
    when (this) {
      is RenderPassExecutionTree.SecondaryCommandBuffer -> vkCmdExecuteCommands
      is RenderPassExecutionTree.RenderPass -> vkCmdBeginRenderPass
    }

/**
 * All render passes yield 0, so this never orders them among themselves.
 */
private val RenderPassExecutionTree.PrimaryCommandBuffer.Child.executionOrder: Int
  get() =
    when (this) {
      is RenderPassExecutionTree.SecondaryCommandBuffer -> executionIndex
      // Render passes have no execution index of their own.
      is RenderPassExecutionTree.RenderPass -> 0
    }
