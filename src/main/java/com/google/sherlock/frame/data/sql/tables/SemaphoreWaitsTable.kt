/*
 * Exposed schema for recorded semaphore waits, linking a semaphore and an API event per row; every
 * column, including both foreign keys, is nullable.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object SemaphoreWaitsTable : Table("semaphoreWaits") {
  val semaphore = reference("semaphore", SemaphoresTable.semaphoreId).nullable()
  val value = long("value").nullable()
  val waitIndex = integer("waitIndex").nullable()
  val waitFlags = integer("waitFlags").nullable()
  val timeout = long("timeout").nullable()
  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId).nullable()
}
