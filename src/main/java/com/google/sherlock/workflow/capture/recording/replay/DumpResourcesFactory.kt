/*
 * Builds a DumpResourcesConfig for one flattened draw command, choosing one of two layouts by
 * whether the draw lies in a secondary command buffer. The public entry checks its preconditions,
 * packs event ids into RenderPass and, when needed, Execute, then passes plain ids to a private
 * builder that fills parallel per-command-buffer lists.
 */
package com.google.sherlock.workflow.capture.recording.replay

import com.google.sherlock.frame.data.commandtree.CommandTree
import com.google.sherlock.frame.dump.DumpResourcesConfig

/**
 * Utility to create [DumpResourcesConfig] that corresponds to passed [CommandTree.FlattenedCommand].
 *
 * Right now it is only able to create configs for commands for which command buffer hierarchies is
 * at most three layers deep:
 * 1.      Queue Submit
 * 2.   >    vkBeginCommandBuffer
 * 3.         >  vkCmdExecuteCommands  OR  vkCmdBeginRenderPass
 * 4.                >vkBeginCommandBuffer  OR  vkCmdEndRenderPass
 */
object DumpResourcesFactory {
  fun createConfigFor(flattenedCommand: CommandTree.FlattenedCommand): DumpResourcesConfig {
    // Fails with IllegalStateException unless the command is a draw inside a render pass; the
    // check also lets later lines read renderPass without null handling.
    check(flattenedCommand.renderPass != null)
    check(flattenedCommand.command.isDrawCall)

    // Null means the draw is recorded in the primary buffer, otherwise it is reached through
    // vkCmdExecuteCommands.
    return when (val secondaryCommandBuffer = flattenedCommand.secondaryCommandBuffer) {
      null ->
          createConfigFor(
            queueSubmit = flattenedCommand.queueSubmit,
            vkBeginCommandBuffer = flattenedCommand.commandBuffer.vkBeginCommandBuffer,
            renderPass = RenderPass(flattenedCommand.renderPass.vkCmdBeginRenderPass, flattenedCommand.renderPass.vkCmdEndRenderPass),
            draw = flattenedCommand.command.apiEvent,
          )

      else ->
          createConfigFor(
            queueSubmit = flattenedCommand.queueSubmit,
            vkBeginCommandBuffer = flattenedCommand.commandBuffer.vkBeginCommandBuffer,
            execute = Execute(secondaryCommandBuffer.vkCmdExecuteCommands, secondaryCommandBuffer.vkBeginCommandBuffer),
            renderPass = RenderPass(flattenedCommand.renderPass.vkCmdBeginRenderPass, flattenedCommand.renderPass.vkCmdEndRenderPass),
            draw = flattenedCommand.command.apiEvent,
          )
    }
  }

  private data class Execute(val vkCmdExecuteCommands: Int, val vkBeginCommandBuffer: Int) {
    /**
     * Ordered as execute then begin, forming one inner list of attachmentsToDump.
     */
    val values: List<Int> = listOf(vkCmdExecuteCommands, vkBeginCommandBuffer)
  }

  private data class RenderPass(val vkCmdBeginRenderPass: Int, val vkCmdEndRenderPass: Int) {
    /**
     * Ordered as begin then end, forming one checkpoint entry.
     */
    val values: List<Int> = listOf(vkCmdBeginRenderPass, vkCmdEndRenderPass)
  }

  /**
   * With submit 5, begin 7, render pass 9 and 20, and draw 12, this gives orderedEvents [7],
   * drawCallEvents [[12]], checkpointEvents [[[9, 20]]] and submitEvents [5].
   */
  private fun createConfigFor(queueSubmit: Int, vkBeginCommandBuffer: Int, renderPass: RenderPass, draw: Int): DumpResourcesConfig =
      DumpResourcesConfig(
          orderedEvents = listOf(vkBeginCommandBuffer),
          drawCallEvents = listOf(listOf(draw)),
          checkpointEvents = listOf(listOf(renderPass.values)),
          attachmentsToDump = listOf(),
          submitEvents = listOf(queueSubmit),
      )

  /**
   * Index 0 describes the primary buffer and index 1 the secondary, so the draw appears only at
   * index 1, and the submit is repeated to keep every list at length two.
   */
  private fun createConfigFor(queueSubmit: Int, vkBeginCommandBuffer: Int, execute: Execute, renderPass: RenderPass, draw: Int): DumpResourcesConfig =
      DumpResourcesConfig(
          orderedEvents = listOf(vkBeginCommandBuffer, execute.vkBeginCommandBuffer),
          drawCallEvents = listOf(listOf(), listOf(draw)),
          checkpointEvents = listOf(listOf(renderPass.values), listOf()),
          attachmentsToDump = listOf(listOf(execute.values), listOf()),
          submitEvents = listOf(queueSubmit, queueSubmit),
      )
}
