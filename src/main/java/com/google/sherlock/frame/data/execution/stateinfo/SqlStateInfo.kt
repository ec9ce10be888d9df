/*
 * Loads, for each draw, the states active at it. The query joins draws through their state
 * instance to its entries, to each entry's state id, and to its type name. SqlStateInfo.load opens
 * a suspending transaction on the given database and runs the private query inside it. It then
 * removes duplicate CommandActiveState values and sorts what remains.
 */
package com.google.sherlock.frame.data.execution.stateinfo

import com.google.sherlock.frame.data.sql.state.StateType
import com.google.sherlock.frame.data.sql.tables.DrawInstancesTable
import com.google.sherlock.frame.data.sql.tables.StateIdsTable
import com.google.sherlock.frame.data.sql.tables.StateInstanceEntriesTable
import com.google.sherlock.frame.data.sql.tables.StateTypesTable
import com.google.sherlock.frame.data.sql.utils.SqlEnums
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

internal object SqlStateInfo {

  suspend fun load(database: Database): List<CommandActiveState> =
    suspendTransaction(db = database) {
      // distinct() is still needed after the SQL DISTINCT, because rows that differ only in
      // isIndexed, or only in type names that all fall back to UNKNOWN, become equal values. For
      // example, (draw 10, INDEX_BUFFER_BINDING, state 7) and (draw 10, INDEX_BUFFER_BINDING,
      // state 3) sort with state 3 first.
      loadDrawActiveStates()
        .distinct()
        .sortedWith(
          compareBy(
            { it.commandApiEvent },
            { it.stateType.name },
            { it.stateApiEvent },
          ),
        )
    }

  private fun loadDrawActiveStates(): List<CommandActiveState> {
    // Type names from the table resolve by exact enum name, and any name not in StateType becomes
    // UNKNOWN below.
    val typeNames = StateType.entries.associateBy { it.name }
    return DrawInstancesTable.innerJoin(
      StateInstanceEntriesTable,
      { DrawInstancesTable.stateInstance },
      { StateInstanceEntriesTable.stateInstance },
    ).innerJoin(
      StateIdsTable,
      { StateInstanceEntriesTable.stateId },
      { StateIdsTable.stateId },
    ).innerJoin(
      StateTypesTable,
      { StateInstanceEntriesTable.stateType },
      { StateTypesTable.typeValue },
    )
      .select(
        DrawInstancesTable.drawApiEvent,
        DrawInstancesTable.isIndexed,
        StateIdsTable.apiEvent,
        StateTypesTable.typeName,
      )
      .withDistinct()
      .mapNotNull { row ->
        val stateType = typeNames.getOrDefault(row[StateTypesTable.typeName], StateType.UNKNOWN)

        // An index buffer binding only matters for indexed draws.
        if (stateType == StateType.INDEX_BUFFER_BINDING && !SqlEnums.isTrue(row, DrawInstancesTable.isIndexed)) {
          return@mapNotNull null
        }
        CommandActiveState(
          commandApiEvent = row[DrawInstancesTable.drawApiEvent].toInt(),
          stateApiEvent = row[StateIdsTable.apiEvent].toInt(),
          stateType = stateType,
        )
      }
  }
}
