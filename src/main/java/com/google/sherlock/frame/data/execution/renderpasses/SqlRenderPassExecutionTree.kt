/*
 * Loads a render-pass execution tree by collecting primary command buffer begin events, querying
 * render passes for them, then merging them into the command buffer tree.
 */
package com.google.sherlock.frame.data.execution.renderpasses

import com.google.sherlock.frame.data.execution.commandbuffers.CommandBufferExecutionTree
import org.jetbrains.exposed.v1.jdbc.Database

object SqlRenderPassExecutionTree {
  suspend fun load(
    database: Database,
    commandBufferExecutionTree: CommandBufferExecutionTree,
  ): RenderPassExecutionTree {
    // Only primary command buffers contribute, and the set drops duplicate begin events.
    val commandBufferBeginEvents =
      commandBufferExecutionTree.submits
        .flatMap { submit ->
          submit.primaryCommandBuffers.map { commandBuffer -> commandBuffer.vkBeginCommandBuffer }
        }
        .toSet()
    // Render passes are looked up only for these begin events.
    val renderPasses = SqlRenderPasses.load(database, commandBufferBeginEvents)

    // The builder pairs the loaded render passes with the command buffer tree's submits.
    return RenderPassExecutionTreeBuilder(commandBufferExecutionTree, renderPasses).build()
  }
}
