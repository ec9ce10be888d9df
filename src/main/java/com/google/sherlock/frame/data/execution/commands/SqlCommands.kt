/*
 * Reads recorded command-buffer contents from the database and groups event ids under the begin
 * event of the buffer that recorded them. Both public loaders open a suspending transaction and
 * pass one table, with its instance and event columns, to loadCommands. It left-joins the
 * instances table to that table, keeps instances that have an end event, and sorts the rows by
 * event id. The rows are then filtered in memory and grouped, and createCommands builds one
 * Commands per begin event.
 */
package com.google.sherlock.frame.data.execution.commands

import com.google.sherlock.frame.data.execution.commands.CommandExecutionTreeBuilder.Commands
import com.google.sherlock.frame.data.execution.commands.CommandExecutionTreeBuilder.Companion.createCommands
import com.google.sherlock.frame.data.sql.tables.CommandBufferCommandsTable
import com.google.sherlock.frame.data.sql.tables.CommandBufferInstancesTable
import com.google.sherlock.frame.data.sql.tables.DrawInstancesTable
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.Table
import org.jetbrains.exposed.v1.core.isNotNull
import org.jetbrains.exposed.v1.core.leftJoin
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

internal object SqlCommands {
  /**
   * Same path as loadDrawCalls, but it covers every recorded command and uses each command's api
   * event column.
   */
  suspend fun loadAllCommands(
    database: Database,
    commandBufferBeginEvents: Set<Int>,
  ): List<Commands> =
    suspendTransaction(database) {
      loadCommands(
        commandBufferBeginEvents = commandBufferBeginEvents,
        commands = CommandBufferCommandsTable,
        commandBufferInstance = CommandBufferCommandsTable.commandBufferInstance,
        apiEvent = CommandBufferCommandsTable.apiEvent,
      )
    }

  /**
   * Uses the draw api event column, so each resulting list holds only draw event ids.
   */
  suspend fun loadDrawCalls(
    database: Database,
    commandBufferBeginEvents: Set<Int>,
  ): List<Commands> =
    suspendTransaction(database) {
      loadCommands(
        commandBufferBeginEvents = commandBufferBeginEvents,
        commands = DrawInstancesTable,
        commandBufferInstance = DrawInstancesTable.commandBufferInstance,
        apiEvent = DrawInstancesTable.drawApiEvent,
      )
    }

  /**
   * Load commands in [commands] table by querying [CommandBufferInstancesTable] and [commands]
   * table by filtering [commands]'s [commandBufferInstance] column by values in
   * [CommandBufferInstancesTable].
   *
   * @param commandBufferBeginEvents VkCommandBufferBegin Event Ids to filter out the result and
   *   associate commands.
   * @param apiEvent column that stores api event id in [commands] table.
   * @param commandBufferInstance column that stores value on [CommandBufferInstancesTable]
   */
  private fun loadCommands(
    commandBufferBeginEvents: Set<Int>,
    commands: Table,
    commandBufferInstance: Column<Int>,
    apiEvent: Column<Int>,
  ): List<Commands> {
    // An empty set can match no row, so this returns before any query runs.
    if (commandBufferBeginEvents.isEmpty()) {
      return emptyList()
    }
    val leftJoinTables =
      CommandBufferInstancesTable.leftJoin(
        otherTable = commands,
        onColumn = { CommandBufferInstancesTable.instanceId },
        otherColumn = { commandBufferInstance },
      )
    val beginApiEvent = CommandBufferInstancesTable.beginApiEvent
    // Begin events are filtered in Kotlin after the rows are read, not in SQL; an instance with no
    // matching command yields a null event column.
    val sequence =
      leftJoinTables
        .select(beginApiEvent, apiEvent)
        .where { CommandBufferInstancesTable.endApiEvent.isNotNull() }
        .orderBy(apiEvent to SortOrder.ASC)
        .asSequence()
        .filter { it[beginApiEvent] in commandBufferBeginEvents }

    // groupBy keeps encounter order, so ids stay ascending within each buffer; e.g. rows (5,7),
    // (5,9), (8,null) give createCommands(5,[7,9]) and createCommands(8,[]).
    return sequence
      .groupBy(
        keySelector = { it[beginApiEvent] },
        valueTransform = { it.getOrNull(apiEvent) },
      )
      .map { (vkBeginCommandBuffer, eventIds) ->
        createCommands(vkBeginCommandBuffer, eventIds.filterNotNull())
      }
  }
}
