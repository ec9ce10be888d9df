package com.google.sherlock.frame.data.execution.commands

import com.google.sherlock.frame.data.source.ExecutionTreeDataSource

/**
 * Hierarchical queue execution tree.
 *
 * Captures the hierarchy of Vulkan command submissions within a frame:
 * ```
 * Frame
 *   └── CommandExecutionTree
 *       ├── Submit 0
 *       │   ├── PrimaryCommandBuffer 0
 *       │   │   ├── Command
 *       │   │   ├── RenderPass
 *       │   │   │   ├── Command
 *       │   │   │   └── SecondaryCommandBuffer
 *       │   │   │       ├── Command
 *       │   │   │       └── Command
 *       │   │   └── SecondaryCommandBuffer
 *       │   │       ├── Command
 *       │   │       └── Command
 *       │   └── PrimaryCommandBuffer 1
 *       └── Submit 1
 * ```
 */
sealed interface CommandExecutionTree {
  val vkQueuePresent: Int

  /**
   * Ordered by vkQueueSubmit when built through createTree.
   */
  val submits: List<Submit>

  /** A queue submit. */
  sealed interface Submit {
    val vkQueueSubmit: Int
    val primaryCommandBuffers: List<PrimaryCommandBuffer>
  }

  /** A primary command buffer within a submit. */
  sealed interface PrimaryCommandBuffer {
    val bufferHandle: Long
    val batchIndex: Int
    // Index within this batch
    val bufferIndex: Int
    val vkBeginCommandBuffer: Int
    val vkEndCommandBuffer: Int
    /**
     * Mixes commands, render passes and secondaries; the sealed Child type lets a `when` cover
     * every case.
     */
    val children: List<Child>

    /** Children of primary command buffer. */
    sealed interface Child
  }

  /** A render pass within a primary command buffer. */
  sealed interface RenderPass : PrimaryCommandBuffer.Child {
    val vkCmdBeginRenderPass: Int
    val vkCmdEndRenderPass: Int
    /**
     * RenderPass is not a RenderPass.Child, so a render pass can never contain another one.
     */
    val children: List<Child>

    /** Children of render pass. */
    sealed interface Child
  }

  /** A secondary command buffer - can appear in a [PrimaryCommandBuffer] or [RenderPass]. */
  sealed interface SecondaryCommandBuffer : PrimaryCommandBuffer.Child, RenderPass.Child {
    val bufferHandle: Long
    val vkCmdExecuteCommands: Int
    val executionIndex: Int // Order in which this secondary was executed
    val vkBeginCommandBuffer: Int
    val vkEndCommandBuffer: Int
    /**
     * Secondaries hold only commands, never render passes or other secondaries.
     */
    val commands: List<Command>
  }

  /** Any other command. */
  sealed interface Command : PrimaryCommandBuffer.Child, RenderPass.Child {
    val apiEvent: Int
  }

  /**
   * Every factory returns its child list sorted, so a tree built through these keeps a fixed order
   * whatever order children were added.
   */
  companion object {
    // ---------------------------------------------------------------------------
    // Tree
    // ---------------------------------------------------------------------------

    /**
     * Creates a [CommandExecutionTree], sorting the sub trees.
     *
     * @param vkQueuePresent the sequential ID of the `vkQueuePresent` call.
     * @param submits list of [Submit] objects, ordered by [Submit.vkQueueSubmit].
     */
    fun createTree(vkQueuePresent: Int, submits: List<Submit>): CommandExecutionTree {
      // sortedBy is stable: submits with equal vkQueueSubmit keep insertion order. Example:
      // submits 7, 3, 5 come out 3, 5, 7. Duplicates are not rejected.
      return CommandExecutionTreeImpl(vkQueuePresent, submits.sortedBy { it.vkQueueSubmit })
    }

    // ---------------------------------------------------------------------------
    // Submit
    // ---------------------------------------------------------------------------

    /**
     * Creates a [Submit].
     *
     * @param vkQueueSubmit the sequential ID of the `vkQueueSubmit` call.
     * @param primaryCommandBuffers list of [PrimaryCommandBuffer] objects, ordered by
     *   [PrimaryCommandBuffer.batchIndex] followed by [PrimaryCommandBuffer.bufferIndex].
     */
    fun createSubmit(
      vkQueueSubmit: Int,
      primaryCommandBuffers: List<PrimaryCommandBuffer>,
    ): Submit {
      // Example: (batch 1, buffer 0), (0, 2), (0, 1) become (0, 1), (0, 2), (1, 0). Equal pairs
      // keep insertion order.
      return SubmitImpl(
        vkQueueSubmit,
        primaryCommandBuffers.sortedWith(compareBy({ it.batchIndex }, { it.bufferIndex })),
      )
    }

    // ---------------------------------------------------------------------------
    // PrimaryCommandBuffer
    // ---------------------------------------------------------------------------

    /**
     * Creates a [PrimaryCommandBuffer].
     *
     * @param bufferHandle VkCommandBuffer handle.
     * @param batchIndex Which batch this belongs to (0, 1, 2, ...).
     * @param bufferIndex Index within this batch.
     * @param vkBeginCommandBuffer the `vkBeginCommandBuffer` apiEvent
     * @param vkEndCommandBuffer the `vkEndCommandBuffer` apiEvent
     * @param children list of [PrimaryCommandBuffer.Child] ordered by [Command.apiEvent],
     *   [RenderPass.vkCmdBeginRenderPass], or [SecondaryCommandBuffer.vkCmdExecuteCommands].
     */
    fun createPrimaryCommandBuffer(
      bufferHandle: Long,
      batchIndex: Int,
      bufferIndex: Int,
      vkBeginCommandBuffer: Int,
      vkEndCommandBuffer: Int,
      children: List<PrimaryCommandBuffer.Child>,
    ): PrimaryCommandBuffer {
      return PrimaryCommandBufferImpl(
        bufferHandle,
        batchIndex,
        bufferIndex,
        vkBeginCommandBuffer,
        vkEndCommandBuffer,
        children.sortedWith(compareBy({ it.getEventId() }, { it.getExecutionOrder() })),
      )
    }

    // ---------------------------------------------------------------------------
    // Command
    // ---------------------------------------------------------------------------

    /** Creates a [Command]. */
    fun createCommand(apiEvent: Int): Command {
      return CommandImpl(apiEvent)
    }

    // ---------------------------------------------------------------------------
    // SecondaryCommandBuffer
    // ---------------------------------------------------------------------------

    /**
     * Creates a [SecondaryCommandBuffer].
     *
     * @param bufferHandle VkCommandBuffer handle.
     * @param vkCmdExecuteCommands the `vkCmdExecuteCommands` apiEvent
     * @param executionIndex the index of the `vkCmdExecuteCommands` apiEvent within the call
     * @param vkBeginCommandBuffer the `vkBeginCommandBuffer` apiEvent
     * @param vkEndCommandBuffer the `vkEndCommandBuffer` apiEvent
     * @param commands list of [Command] ordered by [Command.apiEvent].
     */
    fun createSecondaryCommandBuffer(
      bufferHandle: Long,
      vkCmdExecuteCommands: Int,
      executionIndex: Int,
      vkBeginCommandBuffer: Int,
      vkEndCommandBuffer: Int,
      commands: List<Command>,
    ): SecondaryCommandBuffer {
      return SecondaryCommandBufferImpl(
        bufferHandle,
        vkCmdExecuteCommands,
        executionIndex,
        vkBeginCommandBuffer,
        vkEndCommandBuffer,
        commands.sortedBy { it.apiEvent },
      )
    }

    // ---------------------------------------------------------------------------
    // RenderPass
    // ---------------------------------------------------------------------------

    /**
     * Creates a [RenderPass].
     *
     * @param vkCmdBeginRenderPass the `vkCmdBeginRenderPass` apiEvent
     * @param vkCmdEndRenderPass the `vkCmdEndRenderPass` apiEvent
     * @param children list of [RenderPass.Child] ordered by [Command.apiEvent] or
     *   [SecondaryCommandBuffer.vkCmdExecuteCommands].
     */
    fun createRenderPass(
      vkCmdBeginRenderPass: Int,
      vkCmdEndRenderPass: Int,
      children: List<RenderPass.Child>,
    ): RenderPass {
      return RenderPassImpl(
        vkCmdBeginRenderPass,
        vkCmdEndRenderPass,
        children.sortedWith(compareBy({ it.getEventId() }, { it.getExecutionOrder() })),
      )
    }

    // ---------------------------------------------------------------------------
    // Loading
    // ---------------------------------------------------------------------------

    /** Loads the tree of every recorded command from [source]; null if it has none. */
    suspend fun fromAllCommands(source: ExecutionTreeDataSource): CommandExecutionTree? =
      source.loadCommandTree()

    /** Loads the tree of the draw commands from [source]; null if it has none. */
    suspend fun fromDrawCommands(source: ExecutionTreeDataSource): CommandExecutionTree? =
      source.loadDrawTree()
  }
}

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
