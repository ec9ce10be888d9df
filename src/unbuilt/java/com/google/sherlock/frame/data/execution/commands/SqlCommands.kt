package com.google.sherlock.frame.data.execution.commands

import com.google.sherlock.frame.data.sql.tables.CommandBufferCommandsTable
import com.google.sherlock.frame.data.sql.tables.CommandBufferInstancesTable
import com.google.sherlock.frame.data.sql.tables.DrawInstancesTable
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.ResultRow
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.Table
import org.jetbrains.exposed.v1.core.isNotNull
import org.jetbrains.exposed.v1.core.leftJoin
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

/**
 * Data access methods for common functionality of [Command]s.
 */
internal object SqlCommands {
    /**
     * Loads all [Command]s from a frame.
     *
     * @param database The [Database] from which to load the rows.
     *
     * @param commandBufferBeginEvents The IDs of the events that contain the beginning of a command
     *    buffer. This is used to filter the rows so that only those belonging to requested command
     *    buffers are included in the result.
     *
     * @return A [List] of [CommandBuffer] objects from which the rows were loaded.
     */
    suspend fun loadAllCommands(
        database: Database,
        commandBufferBeginEvents: Set<Int>
    ): List<CommandBuffer> =
        suspendTransaction(database) {
            // groupBy in loadCommands reads every row, so the result is complete before this
            // transaction ends.
            loadCommands(
                commandBufferBeginEvents,
                CommandBufferCommandsTable,
                CommandBufferCommandsTable.commandBufferInstance,
                CommandBufferCommandsTable.apiEvent
            )
        }

    /**
     * Loads all [Command]s from a frame that correspond to draw calls.
     *
     * @param database The [Database] from which to load the rows.
     *
     * @param commandBufferBeginEvents The IDs of the events that contain the beginning of a command
     *    buffer. This is used to filter the rows so that only those belonging to requested command
     *    buffers are included in the result.
     *
     * @return A [List] of [CommandBuffer] objects from which the rows were loaded.
     */
    suspend fun loadDrawCalls(
        database: Database,
        commandBufferBeginEvents: Set<Int>
    ): List<CommandBuffer> =
        suspendTransaction(database) {
            // Same query as loadAllCommands, but it reads only the draw-call rows and their draw
            // API events.
            loadCommands(
                commandBufferBeginEvents,
                DrawInstancesTable,
                DrawInstancesTable.commandBufferInstance,
                DrawInstancesTable.drawApiEvent
            )
        }

    /**
     * Loads rows from two [Table]s, [CommandBufferInstancesTable] and [table], and maps them to a
     * [CommandBuffer] object.
     *
     * The data from [CommandBufferInstancesTable] is required for the [CommandBuffer], unlike the
     * data joined from [table], which is optional.
     *
     * This is the main method to retrieve data from [Table]s that is common to [Command]s.
     *
     * @param commandBufferBeginEvents The IDs of the events that contain the beginning of a command
     *    buffer. This is used to filter the rows so that only those belonging to requested command
     *    buffers are included in the result.
     *
     * @param table The [Table] from which to load the rows. This table is joined to the
     *    [CommandBufferInstancesTable].
     *
     * @param commandBufferInstanceColumn The [Column] from [table] with a foreign key to the
     *    [CommandBufferInstancesTable.instanceId].
     *
     * @param apiEventIdColumn The [Column] from [table] with the API event ID(s) for the
     *    corresponding commands.
     *
     * @return A [List] of [CommandBuffer] objects from which the rows were loaded.
     */
    private fun loadCommands(
        commandBufferBeginEvents: Set<Int>,
        table: Table,
        commandBufferInstanceColumn: Column<Int>,
        apiEventIdColumn: Column<Int>
    ): List<CommandBuffer> {
        // Returns early without querying, because no row could pass the begin-event filter.
        if (commandBufferBeginEvents.isEmpty()) return emptyList()

        // The where clause keeps only command buffers that have an end API event.
        val commandsByCommandBuffer: Sequence<ResultRow> =
            CommandBufferInstancesTable.leftJoin(
                    table,
                    { instanceId },
                    { commandBufferInstanceColumn }
                )
                .select(
                    CommandBufferInstancesTable.beginApiEvent,
                    apiEventIdColumn
                )
                .where { CommandBufferInstancesTable.endApiEvent.isNotNull() }
                .orderBy(apiEventIdColumn to SortOrder.ASC)
                .asSequence()
                .filter {
                    // This filter runs in memory, after the query has returned every command
                    // buffer that has an end event.
                    it[CommandBufferInstancesTable.beginApiEvent] in commandBufferBeginEvents
                }

        // Rows from the left join with no match in table have no value in apiEventIdColumn, so
        // getOrNull keeps them as null and their command buffer still forms a group. groupBy keeps
        // keys in the order they first appear in the sorted rows.
        val groupedCommandBuffers = commandsByCommandBuffer.groupBy(
            { it[CommandBufferInstancesTable.beginApiEvent] },
            { it.getOrNull(apiEventIdColumn) }
        )
        // For example, rows (10, 12), (10, 15) and (20, null) give CommandBuffer(10, [12, 15]) and
        // CommandBuffer(20, []). Dropping the nulls leaves an empty command list for a buffer with
        // no matching rows.
        return groupedCommandBuffers.map { (beginApiEvent, apiEvents) ->
            CommandBuffer(beginApiEvent, apiEvents.filterNotNull())
        }
    }
}
