/*
 * Loads a RenderPassExecutionTree for an existing StateExecutionTree. It collects the
 * vkBeginCommandBuffer event of every primary command buffer across all submits, queries render
 * passes only for those buffers, and passes both to RenderPassExecutionTreeBuilder.
 */
package com.google.sherlock.frame.data.execution.renderpasses

import androidx.compose.runtime.internal.StabilityInferred
import com.google.sherlock.frame.data.execution.stateinfo.StateExecutionTree
import org.jetbrains.exposed.v1.jdbc.Database

@StabilityInferred(parameters = 1)
object SqlRenderPassExecutionTree {

  suspend fun load(
    database: Database,
    stateExecutionTree: StateExecutionTree,
  ): RenderPassExecutionTree {
    val commandBufferBeginEvents =
      stateExecutionTree.submits
        .flatMap { submit -> submit.primaryCommandBuffers.map { it.vkBeginCommandBuffer } }
        .toSet()
    val renderPasses = SqlRenderPasses.load(database, commandBufferBeginEvents)
    return RenderPassExecutionTreeBuilder(stateExecutionTree, renderPasses).build()
  }
}
