/*
 * Reads, for one draw call event, the pipeline state entries tied to it from the SQL capture
 * database. The single collect call runs one query inside a suspending transaction and turns each
 * joined row into a StateInfoEntry holding the state type, its two indices and the API event that
 * set the state id.
 */
package com.google.sherlock.frame.data.sql.source

import com.google.sherlock.frame.data.source.StateInfoDataSource
import com.google.sherlock.frame.data.sql.state.StateInfoEntry
import com.google.sherlock.frame.data.sql.state.StateType
import com.google.sherlock.frame.data.sql.tables.DrawInstancesTable
import com.google.sherlock.frame.data.sql.tables.StateIdsTable
import com.google.sherlock.frame.data.sql.tables.StateInstanceEntriesTable
import com.google.sherlock.frame.data.sql.tables.StateTypesTable
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

/**
 * Stateless apart from the database handle, so each collect call opens its own transaction and
 * calls may run independently.
 */
internal class SqlStateInfoDataSource(private val database: Database) : StateInfoDataSource {
  /**
   * Returns an empty list when no draw instance has this event id; a draw instance with three
   * state entries yields three elements, and because the joins are inner, an entry whose state id
   * or type has no matching row is dropped rather than returned with gaps.
   */
  override suspend fun collect(drawCallEventId: Int): List<StateInfoEntry> {
    return suspendTransaction(database) {
      // Draw instance -> state entries -> state ids -> state type names.
      DrawInstancesTable
          .innerJoin(
              StateInstanceEntriesTable,
              { StateInstanceEntriesTable.stateInstance },
              { DrawInstancesTable.stateInstance },
          )
          .innerJoin(
              StateIdsTable,
              { StateIdsTable.stateId },
              { StateInstanceEntriesTable.stateId },
          )
          .innerJoin(
              StateTypesTable,
              { StateTypesTable.typeValue },
              { StateInstanceEntriesTable.stateType },
          )
          .select(
              DrawInstancesTable.drawApiEvent,
              StateInstanceEntriesTable.stateIndex,
              StateInstanceEntriesTable.stateIndex2,
              StateIdsTable.apiEvent,
              StateTypesTable.typeName,
          )
          .where { DrawInstancesTable.drawApiEvent eq drawCallEventId }
          .map {
            // StateType.valueOf throws IllegalArgumentException when the stored type name matches
            // no enum constant name, which ends the whole collect call with no partial list.
            StateInfoEntry(
                StateType.valueOf(it[StateTypesTable.typeName]),
                it[StateInstanceEntriesTable.stateIndex],
                it[StateInstanceEntriesTable.stateIndex2],
                it[StateIdsTable.apiEvent],
            )
          }
    }
  }
}
