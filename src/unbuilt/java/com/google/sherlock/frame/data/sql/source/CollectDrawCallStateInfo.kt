/*
 * Gathers the state entries recorded for one draw call and turns each into a StateInfoEntry. It
 * joins the draw recording to its state group entries, then to the state id and state type tables.
 * Being an extension on JdbcTransaction, it must run inside an open Exposed JDBC transaction.
 */
package com.google.sherlock.frame.data.sql.source

import com.google.sherlock.frame.data.sql.state.StateInfoEntry
import com.google.sherlock.frame.data.sql.state.StateType
import com.google.sherlock.frame.data.sql.tables.CmdDrawRecordingsTable
import com.google.sherlock.frame.data.sql.tables.StateGroupEntriesTable
import com.google.sherlock.frame.data.sql.tables.StateIdsTable
import com.google.sherlock.frame.data.sql.tables.StateTypesTable
import com.google.sherlock.frame.data.sql.tables.apiEvent
import com.google.sherlock.frame.data.sql.tables.drawApiEvent
import com.google.sherlock.frame.data.sql.tables.stateId
import com.google.sherlock.frame.data.sql.tables.stateIndex
import com.google.sherlock.frame.data.sql.tables.stateIndex2
import com.google.sherlock.frame.data.sql.tables.stateInstance
import com.google.sherlock.frame.data.sql.tables.stateType
import com.google.sherlock.frame.data.sql.tables.typeName
import com.google.sherlock.frame.data.sql.tables.typeValue
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.jdbc.JdbcTransaction
import org.jetbrains.exposed.v1.jdbc.select

/**
 * Lookup needed state info for a given draw call event id
 */
internal fun JdbcTransaction.collectDrawCallStateInfo(
	drawCallEventId: Int
): List<StateInfoEntry> {
	// Group entries are matched through the shared stateInstance, and the inner joins drop any
	// entry whose state id or type has no matching row. If no recording has the given event id,
	// the result is an empty list.
	val query = (CmdDrawRecordingsTable
		.innerJoin(StateGroupEntriesTable, { StateGroupEntriesTable.stateInstance }, { CmdDrawRecordingsTable.stateInstance })
		.innerJoin(StateIdsTable, { StateIdsTable.stateId }, { StateGroupEntriesTable.stateId })
		.innerJoin(StateTypesTable, { StateTypesTable.typeValue }, { StateGroupEntriesTable.stateType }))
		.select(
			CmdDrawRecordingsTable.drawApiEvent,
			StateGroupEntriesTable.stateIndex,
			StateGroupEntriesTable.stateIndex2,
			StateIdsTable.apiEvent,
			StateTypesTable.typeName
		)
		.where {
			CmdDrawRecordingsTable.drawApiEvent eq drawCallEventId
		}

	return query.map { row ->
		val index1 = row[StateGroupEntriesTable.stateIndex]
		val index2 = row[StateGroupEntriesTable.stateIndex2]
		// StateType.valueOf throws IllegalArgumentException when a stored name does not exactly
		// match an enum constant, which fails the whole lookup.
		val type = row[StateTypesTable.typeName]
		StateInfoEntry(
			StateType.valueOf(type),
			index1,
			index2,
			row[StateIdsTable.apiEvent]
		)
	}
}
