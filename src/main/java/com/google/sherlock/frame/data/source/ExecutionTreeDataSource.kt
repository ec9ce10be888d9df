package com.google.sherlock.frame.data.source

import com.google.sherlock.frame.data.execution.commands.CommandExecutionTree
import com.google.sherlock.frame.data.execution.names.CommandNamePool
import com.google.sherlock.frame.data.execution.stateinfo.StateExecutionTree

/**
 * Loads the command, draw and state execution trees and the command names.
 */
interface ExecutionTreeDataSource {
  /**
   * Every loader may return null. loadStateTree takes a command tree as input, so callers must
   * load that tree first.
   */
  suspend fun loadCommandTree(): CommandExecutionTree?
  suspend fun loadDrawTree(): CommandExecutionTree?
  suspend fun loadStateTree(commandExecutionTree: CommandExecutionTree): StateExecutionTree?
  suspend fun loadCommandNames(): CommandNamePool?
}
