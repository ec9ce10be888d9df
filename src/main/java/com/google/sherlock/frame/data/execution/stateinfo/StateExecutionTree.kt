@file:JvmName("StateExecutionTreeKt")

package com.google.sherlock.frame.data.execution.stateinfo

import com.google.sherlock.frame.data.execution.ActiveState
import com.google.sherlock.frame.data.execution.stateinfo.StateExecutionTree.Command
import com.google.sherlock.frame.data.execution.stateinfo.StateExecutionTree.PrimaryCommandBuffer.Child
import com.google.sherlock.frame.data.execution.stateinfo.StateExecutionTree.RenderPass
import com.google.sherlock.frame.data.execution.stateinfo.StateExecutionTree.SecondaryCommandBuffer

/**
 * Represents a timeless and flat execution tree describing the state evolution over a frame. This
 * tree represents all command buffer submissions and presentations within the frame via [Submit]s.
 * It can be traversed to analyze the state evolution of the frame.
 *
 * TERMINOLOGY:
 * ============
 *
 * - *Commands:* Individual commands hovering in the command space, representing 1:1 what is
 *   executed on the GPU.
 * - *Command Buffers:* Containers of [Command]s. Primary command buffers contain [RenderPass]s,
 *   secondary command buffers and direct [Command]s, while Secondary command buffers only contain
 *   [Command]s.
 * - *Submits:* Containers of primary command buffers. Each submit can represent multiple batches.
 *   Depending on execution order, some of these batches may overlap in time.
 * - *Tree:* The encompassing container for a full frame, holding all command buffer batches (and
 *   their command buffers) and submits in the order of execution over a frame.
 */
sealed interface StateExecutionTree {

  /** The index of the `vkQueuePresentKHR` api event within the frame. */
  val vkQueuePresent: Int

  /** All submissions executed within this frame. */
  val submits: List<Submit>

  /**
   * A submission of command buffers to the GPU. This corresponds to a `vkQueueSubmit` or
   * `vkQueueSubmit2` execution on the GPU.
   *
   * This can contain multiple [PrimaryCommandBuffer]s, organized by batch and buffer index.
   *
   * Note, that there may be multiple overlapping batches, as well as overlapping execution of
   * primary command buffers across different vkQueueSubmit calls.
   */
  sealed interface Submit {

    /** The index of the `vkQueueSubmit` or `vkQueueSubmit2` api event within the frame. */
    val vkQueueSubmit: Int

    /**
     * All command buffers submitted. See [PrimaryCommandBuffer].
     *
     * Key properties:
     * 1. A [Submit] [can represent 1..N batches][PrimaryCommandBuffer.batchIndex], but always
     *    contains one or more [PrimaryCommandBuffer]s for each batch.
     * 2. It's sorted by batch and buffer index.
     */
    val primaryCommandBuffers: List<PrimaryCommandBuffer>
  }

  /**
   * A condensed abstract representation of a primary command buffer to be executed on the GPU.
   *
   * The primary command buffers are part of a larger [Submit], where all primary buffers within
   * the same [Submit] are submitted at once together. Those with the same [batchIndex] are
   * conceptually submitted as the same batch.
   *
   * Key properties:
   * 1. Can contain [RenderPass]es or direct [Command]s.
   * 2. Optionally contains one or more [SecondaryCommandBuffer]s within the [RenderPass]s.
   * 3. Top-level [SecondaryCommandBuffer]s are directly represented in this type.
   * 4. It's sorted by event id and execution order.
   */
  sealed interface PrimaryCommandBuffer {

    /** The handle of the command buffer. */
    val bufferHandle: Long

    /** The batch index of the submission. */
    val batchIndex: Int

    /** The buffer index of the command buffer / submission info. */
    val bufferIndex: Int

    /** The `vkBeginCommandBuffer` api event. */
    val vkBeginCommandBuffer: Int

    /** The `vkEndCommandBuffer` api event. */
    val vkEndCommandBuffer: Int

    /**
     * All children of this command buffer. See [PrimaryCommandBuffer.Child].
     *
     * Key properties:
     * 1. Can contain [RenderPass]es.
     * 2. Or direct [Command]s.
     * 3. Note, optional [SecondaryCommandBuffer]s within the [RenderPass]s, these are part of the
     *    child -> [RenderPass] -> [Child] -> [SecondaryCommandBuffer].
     * 4. Top-level [SecondaryCommandBuffer]s are directly represented in this type.
     * 5. It's sorted by event id and execution order.
     */
    val children: List<Child>

    /**
     * A child of a [PrimaryCommandBuffer].
     *
     * Children can take on any of the following forms:
     * - An [RenderPass] command buffer.
     * - A top level [Command].
     * - A top level [SecondaryCommandBuffer].
     */
    sealed interface Child
  }

  /**
   * A subtree of a [Submit] that is condensed down to a single chain of ordered [Child]s.
   *
   * This represents a render pass in a primary command buffer.
   *
   * Key properties:
   * 1. This is part of a [PrimaryCommandBuffer] and can appear as a direct [Child] of it.
   * 2. Can contain [Command]s and optional [SecondaryCommandBuffer]s.
   * 3. Contains the api events of `vkCmdBeginRenderPass` and `vkCmdEndRenderPass`.
   * 4. It's sorted by event id and execution order.
   *
   * @see PrimaryCommandBuffer For the parent container.
   * @see SecondaryCommandBuffer For the optional secondary command buffers.
   */
  sealed interface RenderPass : PrimaryCommandBuffer.Child {

    /** The `vkCmdBeginRenderPass` api event. */
    val vkCmdBeginRenderPass: Int

    /** The `vkCmdEndRenderPass` api event. */
    val vkCmdEndRenderPass: Int

    /**
     * All children of this render pass. See [RenderPass.Child].
     *
     * Key properties:
     * 1. Can contain direct [Command]s.
     * 2. Or optional [SecondaryCommandBuffer]s.
     * 3. It's sorted by event id and execution order.
     */
    val children: List<Child>

    /**
     * A child of a [RenderPass].
     *
     * Children can take on any of the following forms:
     * - A [SecondaryCommandBuffer].
     * - A direct [Command].
     */
    sealed interface Child
  }

  /**
   * A subtree of a [PrimaryCommandBuffer] or [RenderPass] that is condensed down to a single chain
   * of ordered [Command]s.
   *
   * Key properties:
   * 1. Can be a top-level [Child] of a [PrimaryCommandBuffer] or a [Child] of a [RenderPass].
   * 2. It can contain [Command]s but not [RenderPass]s.
   * 3. Contains the api events of `vkBeginCommandBuffer` and `vkEndCommandBuffer`.
   * 4. It's sorted by api event.
   *
   * @see PrimaryCommandBuffer For a representation of top-level [SecondaryCommandBuffer]s from the
   *   primary command buffers.
   * @see RenderPass For a representation for [SecondaryCommandBuffer]s from render passes.
   */
  sealed interface SecondaryCommandBuffer : PrimaryCommandBuffer.Child, RenderPass.Child {

    /** The handle of the secondary command buffer. */
    val bufferHandle: Long

    /**
     * The `vkCmdExecuteCommands` api event from the primary command buffer executing this secondary
     * command buffer.
     */
    val vkCmdExecuteCommands: Int

    /** The index of the `vkCmdExecuteCommands` api event execution within the frame. */
    val executionIndex: Int

    /** The `vkBeginCommandBuffer` api event. */
    val vkBeginCommandBuffer: Int

    /** The `vkEndCommandBuffer` api event. */
    val vkEndCommandBuffer: Int

    /**
     * All commands of this secondary command buffer. See [Command].
     *
     * Key properties:
     * 1. Can contain direct [Command]s.
     * 2. It's sorted by api event.
     */
    val commands: List<Command>
  }

  /**
   * A condensed, variable grained representation of a command executed on the GPU.
   *
   * The commands are part of a larger tree, starting from the [Submit] and reaching the [Command]
   * potentially via [SecondaryCommandBuffer]s, [RenderPass]es, and/or [PrimaryCommandBuffer]s.
   *
   * Key properties:
   * 1. Contains the "hit api event".
   * 2. Optionally contains the active tracked state(s) at the "hit command".
   * 3. There's mixed grain level control, some commands may have full (up to all) state info
   *    recorded, some commands may get away without.
   * 4. This can be a [Child] of a [PrimaryCommandBuffer], of a [SecondaryCommandBuffer], or of a
   *    [RenderPass].
   */
  sealed interface Command : PrimaryCommandBuffer.Child, RenderPass.Child {

    /** The "hit api event" of this command that was recorded for the frame. */
    val apiEvent: Int

    /**
     * Returns the "active tracked state(s)" at the "hit api event" of this command. The state info
     * determines the grain level of the tracked state for this command. Some commands can have all
     * tracked state recorded, some can go away with fewer recorded tracked state.
     */
    val activeStates: List<ActiveState>
  }

  /**
   * Every factory sorts its input, so callers may pass lists in record order and the documented
   * ordering of Key properties still holds. Kotlin's sortedBy and sortedWith are stable, so
   * entries with equal keys keep their input order. That covers two submits with the same
   * vkQueueSubmit, two buffers with the same batchIndex and bufferIndex, and two commands with the
   * same apiEvent. For example, buffers given as (batch 1, buffer 0), (0, 1), (0, 0) come out as
   * (0, 0), (0, 1), (1, 0). Children of primary command buffers and render passes are ordered by
   * eventId, and executionOrder breaks ties. createCommand copies activeStates with toList,
   * so later changes to a mutable list held by the caller do not reach the command.
   */
  companion object {

    /**
     * Creates a [StateExecutionTree].
     *
     * @param vkQueuePresent The api event of the `vkQueuePresentKHR` call in the frame.
     * @param submits All [Submit]s of the frame. Can be unsorted over multiple `vkQueueSubmit` calls, e.g. the
     *   client record order of the frame.
     */
    fun createTree(
      vkQueuePresent: Int,
      submits: List<StateExecutionTree.Submit>,
    ): StateExecutionTree = StateExecutionTreeImpl(vkQueuePresent, submits.sortedBy { it.vkQueueSubmit })

    /**
     * Creates a [StateExecutionTree.Submit].
     *
     * @param vkQueueSubmit The index of the `vkQueueSubmit` api event within the frame.
     * @param primaryCommandBuffers Can be unsorted over multiple batches.
     */
    fun createSubmit(
      vkQueueSubmit: Int,
      primaryCommandBuffers: List<StateExecutionTree.PrimaryCommandBuffer>,
    ): StateExecutionTree.Submit =
      SubmitImpl(
        vkQueueSubmit,
        primaryCommandBuffers.sortedWith(compareBy({ it.batchIndex }, { it.bufferIndex })),
      )

    /**
     * Creates a [StateExecutionTree.PrimaryCommandBuffer].
     *
     * @param bufferHandle The handle of the command buffer.
     * @param batchIndex The batch index of the submission.
     * @param bufferIndex The buffer index of the command buffer in the submission.
     * @param vkBeginCommandBuffer The api event of `vkBeginCommandBuffer`.
     * @param vkEndCommandBuffer The api event of `vkEndCommandBuffer`.
     * @param children Can be unsorted over multiple child types and their children.
     */
    fun createPrimaryCommandBuffer(
      bufferHandle: Long,
      batchIndex: Int,
      bufferIndex: Int,
      vkBeginCommandBuffer: Int,
      vkEndCommandBuffer: Int,
      children: List<StateExecutionTree.PrimaryCommandBuffer.Child>,
    ): StateExecutionTree.PrimaryCommandBuffer =
      PrimaryCommandBufferImpl(
        bufferHandle,
        batchIndex,
        bufferIndex,
        vkBeginCommandBuffer,
        vkEndCommandBuffer,
        children.sortedWith(compareBy({ it.eventId }, { it.executionOrder })),
      )

    /**
     * Creates a [StateExecutionTree.Command].
     *
     * @param apiEvent The api event of the command.
     * @param activeStates The active tracked states at the command.
     */
    fun createCommand(
      apiEvent: Int,
      activeStates: List<ActiveState> = emptyList(),
    ): StateExecutionTree.Command =
      CommandImpl(
        apiEvent,
        activeStates.toList(),
      )

    /**
     * Creates a [StateExecutionTree.SecondaryCommandBuffer].
     *
     * @param bufferHandle The handle of the secondary command buffer.
     * @param vkCmdExecuteCommands The api event of `vkCmdExecuteCommands`.
     * @param executionIndex The execution index of the `vkCmdExecuteCommands` api event.
     * @param vkBeginCommandBuffer The api event of `vkBeginCommandBuffer`.
     * @param vkEndCommandBuffer The api event of `vkEndCommandBuffer`.
     * @param commands All direct [Command]s. Can be unsorted.
     */
    fun createSecondaryCommandBuffer(
      bufferHandle: Long,
      vkCmdExecuteCommands: Int,
      executionIndex: Int,
      vkBeginCommandBuffer: Int,
      vkEndCommandBuffer: Int,
      commands: List<StateExecutionTree.Command>,
    ): StateExecutionTree.SecondaryCommandBuffer =
      SecondaryCommandBufferImpl(
        bufferHandle,
        vkCmdExecuteCommands,
        executionIndex,
        vkBeginCommandBuffer,
        vkEndCommandBuffer,
        commands.sortedBy { it.apiEvent },
      )

    /**
     * Creates a [StateExecutionTree.RenderPass].
     *
     * @param vkCmdBeginRenderPass The api event of `vkCmdBeginRenderPass`.
     * @param vkCmdEndRenderPass The api event of `vkCmdEndRenderPass`.
     * @param children Can be unsorted over multiple child types.
     */
    fun createRenderPass(
      vkCmdBeginRenderPass: Int,
      vkCmdEndRenderPass: Int,
      children: List<StateExecutionTree.RenderPass.Child>,
    ): StateExecutionTree.RenderPass =
      RenderPassImpl(
        vkCmdBeginRenderPass,
        vkCmdEndRenderPass,
        children.sortedWith(compareBy({ it.eventId }, { it.executionOrder })),
      )
  }
}

/**
 * Identifying API event of a child: secondary buffers use their execute call, render passes their
 * begin call.
 */
private val Child.eventId: Int
  get() = when (this) {
    is Command -> apiEvent
    is SecondaryCommandBuffer -> vkCmdExecuteCommands
    is RenderPass -> vkCmdBeginRenderPass
  }

/**
 * Secondary buffers run by one execute call share an event id; this index orders them, others use
 * 0.
 */
private val Child.executionOrder: Int
  get() = when (this) {
    is Command -> 0
    is SecondaryCommandBuffer -> executionIndex
    is RenderPass -> 0
  }

private val RenderPass.Child.eventId: Int
  get() = when (this) {
    is Command -> apiEvent
    is SecondaryCommandBuffer -> vkCmdExecuteCommands
  }

private val RenderPass.Child.executionOrder: Int
  get() = when (this) {
    is Command -> 0
    is SecondaryCommandBuffer -> executionIndex
  }
