/*
 * Singleton ExecutionTreeDataSource backed by no data. The command, draw and render pass trees all
 * load as null, whatever command tree is passed in, while command names load as an empty pool.
 */
package com.google.sherlock.frame.data.source.empty

import androidx.compose.runtime.internal.StabilityInferred
import com.google.sherlock.frame.data.execution.commands.CommandExecutionTree
import com.google.sherlock.frame.data.execution.names.CommandNamePool
import com.google.sherlock.frame.data.execution.renderpasses.RenderPassExecutionTree
import com.google.sherlock.frame.data.source.ExecutionTreeDataSource

@StabilityInferred(parameters = 1)
object EmptyExecutionTreeDataSource : ExecutionTreeDataSource {

  override suspend fun loadCommandTree(): CommandExecutionTree? = null

  override suspend fun loadDrawTree(): CommandExecutionTree? = null

  override suspend fun loadRenderPassTree(commandExecutionTree: CommandExecutionTree):
    RenderPassExecutionTree? = null

  /**
   * Returns CommandNamePool.EMPTY rather than null, even though the declared type allows null.
   */
  override suspend fun loadCommandNames(): CommandNamePool? = CommandNamePool.EMPTY
}
