/*
 * Exposed schema mapping each recorded semaphore signal to an optional semaphore, value, and
 * originating API event.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object SemaphoreSignalsTable : Table("semaphoreSignals") {
  val semaphore = reference("semaphore", SemaphoresTable.semaphoreId).nullable()
  val value = long("value").nullable()
  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId).nullable()
}
