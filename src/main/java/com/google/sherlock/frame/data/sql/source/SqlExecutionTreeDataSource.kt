/*
 * Loads command, draw and state execution trees and the command-name pool from an Exposed JDBC
 * database. The command and draw trees both start from the API event in the first row the query on
 * QueuePresentsTable returns, and both yield null when no such event is found. The state tree is
 * built from a command tree the caller has already loaded, while command names load on their own.
 */
package com.google.sherlock.frame.data.sql.source

import com.google.sherlock.frame.data.execution.commands.CommandExecutionTree
import com.google.sherlock.frame.data.execution.commands.SqlCommandExecutionTree
import com.google.sherlock.frame.data.execution.names.CommandNamePool
import com.google.sherlock.frame.data.execution.names.SqlCommandNames
import com.google.sherlock.frame.data.execution.stateinfo.SqlStateExecutionTree
import com.google.sherlock.frame.data.execution.stateinfo.StateExecutionTree
import com.google.sherlock.frame.data.source.ExecutionTreeDataSource
import com.google.sherlock.frame.data.sql.tables.QueuePresentsTable
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

class SqlExecutionTreeDataSource(
  private val database: Database,
) : ExecutionTreeDataSource {
  /**
   * Finds the root event in its own suspended transaction, then passes it to loadAll, so the
   * lookup and the tree load run as separate transactions.
   */
  override suspend fun loadCommandTree(): CommandExecutionTree? {
    val rootApiId =
      suspendTransaction(db = database) {
        QueuePresentsTable.select(QueuePresentsTable.apiEvent).firstOrNull()?.get(
          QueuePresentsTable.apiEvent
        )
      } ?: return null
    return SqlCommandExecutionTree.loadAll(database, rootApiId)
  }

  /**
   * Uses the same root lookup as loadCommandTree, but builds the tree with loadDraws instead of
   * loadAll.
   */
  override suspend fun loadDrawTree(): CommandExecutionTree? {
    val rootApiId =
      suspendTransaction(db = database) {
        QueuePresentsTable.select(QueuePresentsTable.apiEvent).firstOrNull()?.get(
          QueuePresentsTable.apiEvent
        )
      } ?: return null
    return SqlCommandExecutionTree.loadDraws(database, rootApiId)
  }

  override suspend fun loadStateTree(
    commandExecutionTree: CommandExecutionTree
  ): StateExecutionTree? {
    // The state tree mirrors the given command tree, with the active states of its commands.
    return SqlStateExecutionTree.load(database, commandExecutionTree)
  }

  override suspend fun loadCommandNames(): CommandNamePool? = SqlCommandNames.load(database)
}
