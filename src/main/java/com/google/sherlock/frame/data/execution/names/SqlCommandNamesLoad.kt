/*
 * Builds a CommandNamePool from command-buffer commands by joining each command to its API event
 * and that event's function name, and adding one pool entry for each joined row. It runs as an
 * extension inside an already open JDBC transaction.
 */
package com.google.sherlock.frame.data.execution.names

import com.google.sherlock.frame.data.sql.tables.ApiEventsTable
import com.google.sherlock.frame.data.sql.tables.CommandBufferCommandsTable
import com.google.sherlock.frame.data.sql.tables.FunctionNamesTable
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.jdbc.JdbcTransaction
import org.jetbrains.exposed.v1.jdbc.select

internal suspend fun JdbcTransaction.loadCommandNamePool(): CommandNamePool {
  val commandNamePool = CommandNamePool.builder()

  // Inner joins drop any command whose API event or function name id has no matching row, so such
  // commands get no name in the pool.
  CommandBufferCommandsTable.innerJoin(ApiEventsTable, { CommandBufferCommandsTable.apiEvent }, { ApiEventsTable.apiEventId })
    .innerJoin(FunctionNamesTable, { ApiEventsTable.functionNameId }, { FunctionNamesTable.nameId })
    .select(CommandBufferCommandsTable.apiEvent, FunctionNamesTable.functionName)
    .forEach { row ->
      commandNamePool.add(
        apiEvent = row[CommandBufferCommandsTable.apiEvent].toInt(),
        functionName = row[FunctionNamesTable.functionName],
      )
    }

  return commandNamePool.build()
}
