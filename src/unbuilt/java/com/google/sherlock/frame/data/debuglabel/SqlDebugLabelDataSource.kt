/*
 * Loads debug-label intervals from the database once and keeps them in memory, grouped by the
 * begin event of the command buffer or render pass recording that holds each label. `create` runs
 * two queries in one suspended transaction: one for labels placed directly in a command buffer and
 * one for labels inside a single render pass. It concatenates the resulting slices, groups them by
 * container begin and builds each group with `Labels.from`. The instance then answers lookups from
 * that map and from a flattened list sorted by begin. No query runs after construction.
 */
package com.google.sherlock.frame.data.debuglabel

import com.google.sherlock.frame.data.sql.tables.CommandBufferRecordingsTable
import com.google.sherlock.frame.data.sql.tables.DebugLabelsTable
import com.google.sherlock.frame.data.sql.tables.RenderPassRecordingsTable
import com.google.sherlock.frame.data.sql.tables.getBeginApiEvent
import com.google.sherlock.frame.data.sql.tables.getBeginRenderPassInstance
import com.google.sherlock.frame.data.sql.tables.getCommandBufferInstance
import com.google.sherlock.frame.data.sql.tables.getEndApiEvent
import com.google.sherlock.frame.data.sql.tables.getEndRenderPassInstance
import com.google.sherlock.frame.data.sql.tables.getInstanceId
import com.google.sherlock.frame.data.sql.tables.getLabelId
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.and
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.core.isNotNull
import org.jetbrains.exposed.v1.core.isNull
import org.jetbrains.exposed.v1.core.neq
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

/** SQL implementation of [DebugLabelDataSource] backed by the Exposed database layer. */
class SqlDebugLabelDataSource private constructor(
    private val labelsByContainerBegin: Map<Int, DebugLabelDataSource.Labels>,
) : DebugLabelDataSource {
    /**
     * Built once at construction by merging every container's labels into one list ordered by
     * `begin`. `sortedBy` is stable, so labels with equal begins keep the order in which the map
     * yields them.
     */
    private val allLabels: List<DebugLabelDataSource.Label> =
        labelsByContainerBegin.values
            .flatten()
            .sortedBy(DebugLabelDataSource.Label::begin)

    override val all: List<DebugLabelDataSource.Label>
        get() = allLabels

    /**
     * A begin event that matches no container, or a container that had no qualifying labels,
     * yields `Labels.EMPTY` rather than null.
     */
    override fun get(containerBegin: Int): DebugLabelDataSource.Labels =
        labelsByContainerBegin[containerBegin] ?: DebugLabelDataSource.Labels.EMPTY

    companion object {
        /** Creates a label data source from persisted debug-label and recording tables. */
        suspend fun create(database: Database): SqlDebugLabelDataSource =
            suspendTransaction(database) {
                // Command-buffer slices come before render-pass slices, and `groupBy` keeps that
                // order within each key. If a command buffer and a render pass share a begin
                // event, their labels are merged into one group.
                val slices =
                    loadCommandBufferSlices() +
                        loadRenderPassSlices()

                SqlDebugLabelDataSource(
                    labelsByContainerBegin = slices
                        .groupBy(Slice::containerBegin)
                        .mapValues { (_, containerSlices) ->
                            DebugLabelDataSource.Labels.from(
                                containerSlices.map {
                                    DebugLabelDataSource.Label(
                                        begin = it.labelBegin,
                                        end = it.labelEnd,
                                    )
                                }
                            )
                        },
                )
            }

        /**
         * Selects labels attached to a command buffer that neither open nor close inside a render
         * pass, meaning both render-pass instance columns are null. The inner join on the
         * command-buffer instance drops labels whose recording row is missing. The filter also
         * skips zero-length labels, where begin equals end, and skips containers or labels with an
         * open end.
         */
        private fun loadCommandBufferSlices(): List<Slice> {
            val containerTable = CommandBufferRecordingsTable
            val containerBeginColumn = containerTable.getBeginApiEvent()
            val query = DebugLabelsTable
                .innerJoin(
                    containerTable,
                    { DebugLabelsTable.getCommandBufferInstance() },
                    { containerTable.getInstanceId() },
                )
                .select(
                    containerBeginColumn,
                    DebugLabelsTable.getBeginApiEvent(),
                    DebugLabelsTable.getEndApiEvent(),
                )
                .where {
                    (containerBeginColumn.isNotNull() and
                        containerTable.getEndApiEvent().isNotNull()) and
                        (DebugLabelsTable.getBeginApiEvent().isNotNull() and
                            DebugLabelsTable.getEndApiEvent().isNotNull()) and
                        (DebugLabelsTable.getBeginApiEvent() neq DebugLabelsTable.getEndApiEvent()) and
                        DebugLabelsTable.getCommandBufferInstance().isNotNull() and
                        (DebugLabelsTable.getBeginRenderPassInstance().isNull() and
                            DebugLabelsTable.getEndRenderPassInstance().isNull())
                }
                .orderBy(
                    containerBeginColumn to SortOrder.ASC,
                    DebugLabelsTable.getBeginApiEvent() to SortOrder.ASC,
                    DebugLabelsTable.getLabelId() to SortOrder.ASC,
                )

            // The WHERE clause already excludes null begin and end events, so `checkNotNull` only
            // narrows the nullable type. A row that still came back null would throw
            // `IllegalStateException` and abort `create`.
            return query.map {
                Slice(
                    containerBegin = it[containerBeginColumn].toInt(),
                    labelBegin = checkNotNull(it[DebugLabelsTable.getBeginApiEvent()]).toInt(),
                    labelEnd = checkNotNull(it[DebugLabelsTable.getEndApiEvent()]).toInt(),
                )
            }
        }

        /**
         * Selects labels that begin and end inside the same render-pass instance, joined on that
         * instance to get the pass's begin event. A label that opens in one pass and closes in
         * another fails the `eq` test and is not loaded here or by the command-buffer query.
         */
        private fun loadRenderPassSlices(): List<Slice> {
            val containerTable = RenderPassRecordingsTable
            val containerBeginColumn = containerTable.getBeginApiEvent()
            val query = DebugLabelsTable
                .innerJoin(
                    containerTable,
                    { DebugLabelsTable.getBeginRenderPassInstance() },
                    { containerTable.getInstanceId() },
                )
                .select(
                    containerBeginColumn,
                    DebugLabelsTable.getBeginApiEvent(),
                    DebugLabelsTable.getEndApiEvent(),
                )
                .where {
                    (containerBeginColumn.isNotNull() and
                        containerTable.getEndApiEvent().isNotNull()) and
                        (DebugLabelsTable.getBeginApiEvent().isNotNull() and
                            DebugLabelsTable.getEndApiEvent().isNotNull()) and
                        (DebugLabelsTable.getBeginApiEvent() neq DebugLabelsTable.getEndApiEvent()) and
                        (DebugLabelsTable.getBeginRenderPassInstance().isNotNull() and
                            DebugLabelsTable.getEndRenderPassInstance().isNotNull()) and
                        (DebugLabelsTable.getBeginRenderPassInstance() eq DebugLabelsTable.getEndRenderPassInstance())
                }
                .orderBy(
                    containerBeginColumn to SortOrder.ASC,
                    DebugLabelsTable.getBeginApiEvent() to SortOrder.ASC,
                    DebugLabelsTable.getLabelId() to SortOrder.ASC,
                )

            // Rows are ordered by container begin, then label begin, then label id. Each group
            // therefore reaches `Labels.from` in ascending begin order, with ties broken by id.
            return query.map {
                Slice(
                    containerBegin = it[containerBeginColumn].toInt(),
                    labelBegin = checkNotNull(it[DebugLabelsTable.getBeginApiEvent()]).toInt(),
                    labelEnd = checkNotNull(it[DebugLabelsTable.getEndApiEvent()]).toInt(),
                )
            }
        }

        /**
         * One label interval tagged with the begin event of its container, used only as an
         * intermediate while `create` builds the map.
         */
        private data class Slice(
            val containerBegin: Int,
            val labelBegin: Int,
            val labelEnd: Int,
        ) {
            init {
                // Enforces strict ordering container begin < label begin < label end. For example,
                // container 10 with label 12..15 passes, while container 10 with label 10..15
                // throws `IllegalArgumentException` and aborts the whole `create` call.
                require(containerBegin < labelBegin)
                require(labelBegin < labelEnd)
            }
        }
    }
}
