/*
 * Loads draw-state rows through SqlStateInfo and gives them, with a command tree that is already
 * loaded, to StateExecutionTreeBuilder to build the state tree.
 */
package com.google.sherlock.frame.data.execution.stateinfo

import com.google.sherlock.frame.data.execution.commands.CommandExecutionTree
import org.jetbrains.exposed.v1.jdbc.Database

/** Loads the active states of the draws and attaches them to the commands of a command tree. */
object SqlStateExecutionTree {
  suspend fun load(
    database: Database,
    commandExecutionTree: CommandExecutionTree,
  ): StateExecutionTree =
    StateExecutionTreeBuilder(commandExecutionTree, SqlStateInfo.load(database)).build()
}
