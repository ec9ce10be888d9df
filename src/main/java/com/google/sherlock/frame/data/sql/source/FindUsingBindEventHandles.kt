/*
 * Collects the pipeline handles bound to one API event by joining bindings to pipelines, inside a
 * transaction the caller already holds.
 */
package com.google.sherlock.frame.data.sql.source

import com.google.sherlock.frame.data.sql.tables.PipelinesTable
import com.google.sherlock.frame.data.sql.tables.StatePipelineBindingsTable
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.jdbc.JdbcTransaction
import org.jetbrains.exposed.v1.jdbc.select

/**
 * Each matching binding row adds its pipeline's handle, converted to Long; no match gives an empty
 * list, and repeated bindings repeat handles.
 */
fun JdbcTransaction.findUsingBindEventHandles(apiEventId: Int): List<Long> =
        StatePipelineBindingsTable
                .innerJoin(PipelinesTable, { StatePipelineBindingsTable.pipeline }, { PipelinesTable.pipelineId })
                .select(PipelinesTable.pipelineHandle)
                .where { StatePipelineBindingsTable.apiEvent eq apiEventId }
                .map { it[PipelinesTable.pipelineHandle].toLong() }
