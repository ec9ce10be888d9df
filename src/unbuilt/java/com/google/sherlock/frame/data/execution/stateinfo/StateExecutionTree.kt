package com.google.sherlock.frame.data.execution.stateinfo

import com.google.sherlock.frame.data.execution.ActiveState

/**
 * Represents a tree structure of states for commands in a trace.
 *
 * @property vkQueuePresent The index of the `vkQueuePresent` command of this tree.
 * @property submits A list of [Submit] nodes, representing the `vkQueueSubmit` commands recorded directly by the application.
 */
data class StateExecutionTree(
  val vkQueuePresent: Int,
  val submits: List<Submit>,
) {
  /**
   * Represents the root of a tree structure, aligning with the `vkQueueSubmit` APIs directly recorded by the application.
   *
   * @property vkQueueSubmit The index of the `vkQueueSubmit` command in the API list.
   * @property primaryCommandBuffers A list of [PrimaryCommandBuffer] nodes associated with this submission.
   *                                  Each directly corresponds to a `commandBuffers` entry in the `VkSubmitInfo` struct
   *                                  for this `vkQueueSubmit`.
   */
  data class Submit(
    val vkQueueSubmit: Int,
    val primaryCommandBuffers: List<PrimaryCommandBuffer>,
  )

  /**
   * Represents a primary command buffer associated with a `vkQueueSubmit` call.
   * A primary command buffer can contain a sequence of direct commands recorded
   * by `vkCmd*` functions and can also include secondary command buffers.
   *
   * @property bufferHandle The handle of the primary command buffer.
   *        This is the handle provided by the `vkCmd*` calls and the `commandBuffer` field
   *        of the `VkCommandBufferBeginInfo/End` struct.
   * @property batchIndex The index of the associated `vkQueueSubmit` in the API list.
   * @property bufferIndex The index of the primary command buffer within the `commandBuffers`
   *        array of the `VkSubmitInfo` struct.
   * @property vkBeginCommandBuffer The index of the `vkBeginCommandBuffer` call for this primary command buffer.
   * @property vkEndCommandBuffer The index of the `vkEndCommandBuffer` call for this primary command buffer.
   * @property children A list of [Child] API events directly recorded in this primary command buffer.
   */
  data class PrimaryCommandBuffer(
    val bufferHandle: Long,
    val batchIndex: Int,
    val bufferIndex: Int,
    val vkBeginCommandBuffer: Int,
    val vkEndCommandBuffer: Int,
    val children: List<Child>,
  ) {
    /**
     * A child is either a [Command] recorded directly into the primary buffer or a
     * [SecondaryCommandBuffer] run by `vkCmdExecuteCommands`. In this file those two classes are
     * the implementations, so a `when` over a child can list both and omit an `else` branch.
     * Because the interface is sealed, any new kind of child has to be declared in this package
     * and module, and each exhaustive `when` over children then stops compiling until it handles
     * the new kind. A [SecondaryCommandBuffer] holds a list of [Command] entries rather than
     * further children, so a secondary buffer cannot hold another buffer as a child.
     */
    sealed interface Child
  }

  /**
   * Represents a secondary command buffer executed within a [PrimaryCommandBuffer].
   * These are executed by `vkCmdExecuteCommands`.
   *
   * @property bufferHandle The handle of the secondary command buffer executed by `vkCmdExecuteCommands`.
   * @property vkCmdExecuteCommands The API index of the `vkCmdExecuteCommands` call.
   * @property executionIndex The index of the executed secondary command buffer within the `pCommandBuffers`
   *                              array of the `vkCmdExecuteCommands` call.
   * @property vkBeginCommandBuffer The index of the `vkBeginCommandBuffer` call for this secondary command buffer.
   * @property vkEndCommandBuffer The index of the `vkEndCommandBuffer` call for this secondary command buffer.
   * @property commands A list of [Command] objects recorded within this secondary command buffer.
   */
  data class SecondaryCommandBuffer(
    val bufferHandle: Long,
    val vkCmdExecuteCommands: Int,
    val executionIndex: Int,
    val vkBeginCommandBuffer: Int,
    val vkEndCommandBuffer: Int,
    val commands: List<Command>,
  ) : PrimaryCommandBuffer.Child

  /**
   * Represents a command that modifies states, recorded by a `vkCmd*` call.
   *
   * @property apiEvent The API index of the command.
   * @property activeStates A list of active GPU states associated with this command.
   */
  data class Command(
    val apiEvent: Int,
    val activeStates: List<ActiveState> = emptyList(),
  ) : PrimaryCommandBuffer.Child
}
