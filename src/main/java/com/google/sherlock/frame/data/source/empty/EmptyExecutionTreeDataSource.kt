/*
 * An execution tree data source that has nothing to load: every tree loader yields null, while the
 * command names come back as the empty pool.
 */
package com.google.sherlock.frame.data.source.empty

import com.google.sherlock.frame.data.execution.commands.CommandExecutionTree
import com.google.sherlock.frame.data.execution.names.CommandNamePool
import com.google.sherlock.frame.data.execution.stateinfo.StateExecutionTree
import com.google.sherlock.frame.data.source.ExecutionTreeDataSource

object EmptyExecutionTreeDataSource : ExecutionTreeDataSource {

  override suspend fun loadCommandTree(): CommandExecutionTree? = null

  override suspend fun loadDrawTree(): CommandExecutionTree? = null

  override suspend fun loadStateTree(commandExecutionTree: CommandExecutionTree): StateExecutionTree?  = null

  /**
   * Unlike the tree loaders, this returns a pool object rather than null, namely
   * CommandNamePool.EMPTY.
   */
  override suspend fun loadCommandNames(): CommandNamePool? = CommandNamePool.EMPTY
}
