/*
 * Looks up the lowest apiEvent recorded in QueuePresentsTable, opening its own suspending
 * transaction on the given database.
 */
package com.google.sherlock.frame.data.sql.presents

import com.google.sherlock.frame.data.sql.tables.QueuePresentsTable
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

object SqlQueuePresents {

  suspend fun firstOrNull(database: Database): Int? {
    return suspendTransaction(database) {
      // Sorting ascending and limiting to one row picks the smallest apiEvent, and an empty table
      // yields null.
      QueuePresentsTable.select(QueuePresentsTable.apiEvent)
              .orderBy(QueuePresentsTable.apiEvent to SortOrder.ASC)
              .limit(1)
              .firstOrNull()
              ?.get(QueuePresentsTable.apiEvent)
    }
  }

}
