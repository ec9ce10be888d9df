/*
 * Turns a StateExecutionTree and a flat list of render passes into a RenderPassExecutionTree with
 * the same present and submits. In that tree, the children between a vkCmdBeginRenderPass and its
 * vkCmdEndRenderPass are nested under a render pass node. The passes are grouped by command buffer
 * once, at construction. build then maps every primary command buffer of every submit through
 * buildPrimaryCommandBuffer.
 */
package com.google.sherlock.frame.data.execution.renderpasses

import androidx.compose.runtime.internal.StabilityInferred
import com.google.sherlock.frame.data.execution.stateinfo.StateExecutionTree

@StabilityInferred(parameters = 0)
class RenderPassExecutionTreeBuilder(
  private val stateExecutionTree: StateExecutionTree,
  private val renderPasses: List<RenderPass>,
) {
  /**
   * Keyed by the command buffer begin event, which buildPrimaryCommandBuffer matches against the
   * buffer's vkBeginCommandBuffer.
   */
  private val renderPassesByCommandBuffer: Map<Int, List<RenderPass>> =
    renderPasses.groupBy { it.vkBeginCommandBuffer }

  fun build(): RenderPassExecutionTree =
    RenderPassExecutionTree(
      vkQueuePresent = stateExecutionTree.vkQueuePresent,
      submits =
        stateExecutionTree.submits.map { submit ->
          RenderPassExecutionTree.Submit(
            vkQueueSubmit = submit.vkQueueSubmit,
            primaryCommandBuffers =
              sortBySubmission(
                submit.primaryCommandBuffers.map { primaryCommandBuffer ->
                  buildPrimaryCommandBuffer(primaryCommandBuffer)
                }
              ),
          )
        },
    )

  private fun buildPrimaryCommandBuffer(
    primary: StateExecutionTree.PrimaryCommandBuffer
  ): RenderPassExecutionTree.PrimaryCommandBuffer {
    val renderPassesByBegin = renderPassesByCommandBuffer[primary.vkBeginCommandBuffer].orEmpty()
    // Lets each child's event id be checked directly for the start of a pass. A buffer with no
    // passes gets an empty map, so every child stays at the top level.
    val renderPassesByBeginId = renderPassesByBegin.associateBy { it.vkCmdBeginRenderPass }

    val resultChildren = mutableListOf<RenderPassExecutionTree.PrimaryCommandBuffer.Child>()
    var activeRenderPass: RenderPass? = null
    var activeRenderPassChildren =
      mutableListOf<RenderPassExecutionTree.PrimaryCommandBuffer.Child>()

    // For example, with child events 10, 11, 12, 13, 14 and 15 and a pass spanning 11 to 14, the
    // output is command 10, then pass 11 to 14 with children 12 and 13, then command 15. The begin
    // and end children themselves are not kept.
    for (child in primary.children) {
      val eventId =
        when (child) {
          is StateExecutionTree.Command -> child.apiEvent
          is StateExecutionTree.SecondaryCommandBuffer -> child.vkCmdExecuteCommands
        }

      val currentActivePass = activeRenderPass
      if (currentActivePass != null) {
        // While a pass is open, only its own end event closes it. Any other child, including
        // another begin event, is collected inside it.
        if (eventId == currentActivePass.vkCmdEndRenderPass) {
          resultChildren +=
            RenderPassExecutionTree.RenderPass(
              vkCmdBeginRenderPass = currentActivePass.vkCmdBeginRenderPass,
              vkCmdEndRenderPass = currentActivePass.vkCmdEndRenderPass,
              children = activeRenderPassChildren.toList(),
            )
          activeRenderPass = null
          activeRenderPassChildren = mutableListOf()
        } else {
          activeRenderPassChildren += child.toRenderPassChild()
        }
      } else {
        val newRenderPass = renderPassesByBeginId[eventId]
        if (newRenderPass != null) {
          activeRenderPass = newRenderPass
          activeRenderPassChildren = mutableListOf()
        } else {
          resultChildren += child.toPrimaryCommandChild()
        }
      }
    }

    // A pass whose end event never appears among the children leaves activeRenderPass set, so the
    // whole build fails.
    if (activeRenderPass != null) {
      error("Vulkan invariant violated: unclosed render pass in closed command buffer.")
    }

    return RenderPassExecutionTree.PrimaryCommandBuffer(
      bufferHandle = primary.bufferHandle,
      batchIndex = primary.batchIndex,
      bufferIndex = primary.bufferIndex,
      vkBeginCommandBuffer = primary.vkBeginCommandBuffer,
      vkEndCommandBuffer = primary.vkEndCommandBuffer,
      children = resultChildren.toList(),
    )
  }
}
