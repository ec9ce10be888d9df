/*
 * Maps a pipeline handle back to its pipelineId within the caller's transaction.
 */
package com.google.sherlock.frame.data.sql.source

import com.google.sherlock.frame.data.sql.tables.PipelinesTable
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.jdbc.JdbcTransaction
import org.jetbrains.exposed.v1.jdbc.select

/**
 * Returns null when no pipeline has this handle; if several rows share it, whichever the database
 * returns first wins.
 */
fun JdbcTransaction.pipelineIdForHandle(handle: Long): Int? =
        PipelinesTable
                .select(PipelinesTable.pipelineId)
                .where { PipelinesTable.pipelineHandle eq handle }
                .firstOrNull()
                ?.let { it[PipelinesTable.pipelineId] }
