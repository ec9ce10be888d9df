package com.google.sherlock.frame.data.sql.source

import com.google.sherlock.frame.data.execution.commands.CommandExecutionTree
import com.google.sherlock.frame.data.execution.commands.SqlCommandExecutionTree
import com.google.sherlock.frame.data.execution.names.CommandNamePool
import com.google.sherlock.frame.data.execution.names.SqlCommandNames
import com.google.sherlock.frame.data.execution.renderpasses.RenderPassExecutionTree
import com.google.sherlock.frame.data.execution.renderpasses.SqlRenderPassExecutionTree
import com.google.sherlock.frame.data.execution.stateinfo.SqlStateExecutionTree
import com.google.sherlock.frame.data.source.ExecutionTreeDataSource
import com.google.sherlock.frame.data.sql.tables.QueuePresentsTable
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

class SqlExecutionTreeDataSource(
  private val database: Database,
) : ExecutionTreeDataSource {
  override suspend fun loadCommandTree(): CommandExecutionTree? {
    // The tree is rooted at the api event of the first queue-present row. If that table has no
    // rows, the method returns null instead of an empty tree.
    val rootApiId =
      suspendTransaction(db = database) {
        QueuePresentsTable.select(QueuePresentsTable.apiEvent).firstOrNull()?.get(
          QueuePresentsTable.apiEvent
        )
      } ?: return null
    return SqlCommandExecutionTree.loadAll(database, rootApiId)
  }

  override suspend fun loadDrawTree(): CommandExecutionTree? {
    // This uses the same root lookup and null case as loadCommandTree, but only draw commands are
    // loaded under the root.
    val rootApiId =
      suspendTransaction(db = database) {
        QueuePresentsTable.select(QueuePresentsTable.apiEvent).firstOrNull()?.get(
          QueuePresentsTable.apiEvent
        )
      } ?: return null
    return SqlCommandExecutionTree.loadDraws(database, rootApiId)
  }

  override suspend fun loadRenderPassTree(
    commandExecutionTree: CommandExecutionTree
  ): RenderPassExecutionTree? {
    // The render pass tree is built from the state tree, which comes from the given command tree.
    val stateExecutionTree = SqlStateExecutionTree.load(database, commandExecutionTree)
    return SqlRenderPassExecutionTree.load(database, stateExecutionTree)
  }

  override suspend fun loadCommandNames(): CommandNamePool? = SqlCommandNames.load(database)
}
