/*
 * Reads an apiEvent from QueuePresentsTable within the caller's transaction.
 */
package com.google.sherlock.frame.data.sql.source

import com.google.sherlock.frame.data.sql.tables.QueuePresentsTable
import org.jetbrains.exposed.v1.jdbc.JdbcTransaction
import org.jetbrains.exposed.v1.jdbc.select

/**
 * No ordering is applied, so the database picks the row; an empty table gives null.
 */
fun JdbcTransaction.loadCommandTreeVkQueuePresent(): Int? =
        QueuePresentsTable
                .select(QueuePresentsTable.apiEvent)
                .firstOrNull()
                ?.let { it[QueuePresentsTable.apiEvent] }
