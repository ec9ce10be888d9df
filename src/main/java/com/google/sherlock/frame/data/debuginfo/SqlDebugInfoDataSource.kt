/*
 * Reads every object debug name and debug label from the database in one suspend transaction, then
 * answers all lookups from in-memory maps with no further queries. Names are grouped per object
 * type and handle into a history sorted by API event, so a lookup returns the name most recently
 * set at or before the queried event. Labels are keyed by the API event that begins them.
 * Instances come only from create, since the constructor is private.
 */
package com.google.sherlock.frame.data.debuginfo

import com.google.sherlock.frame.data.sql.tables.DebugLabelsTable
import com.google.sherlock.frame.data.sql.tables.DebugNamesTable
import com.google.sherlock.frame.data.sql.tables.VkObjectTypeTable
import com.google.sherlock.frame.vulkan.enums.VkObjectType
import com.google.sherlock.frame.vulkan.types.VkDebugUtilsLabelEXT
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.and
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.core.isNotNull
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

/**
 * Preloads all object debug names and labels from SQL into memory and
 * answers event-dependent lookups from in-memory indexes.
 */
class SqlDebugInfoDataSource private constructor(
    private val namesByObject: Map<ObjectKey, NameHistory>,
    private val labelsByBeginApiEvent: Map<Int, VkDebugUtilsLabelEXT>,
) : DebugInfoDataSource {

    override fun getDebugName(
        objectType: VkObjectType,
        handle: Long,
        apiEvent: Int,
    ): String =
        namesByObject[ObjectKey(objectType, handle)]?.activeAt(apiEvent).orEmpty()

    /**
     * Matches only a label beginning at exactly this event and returns null otherwise. There is no
     * nearest-event search.
     */
    override fun getDebugLabel(beginApiEvent: Int): VkDebugUtilsLabelEXT? =
        labelsByBeginApiEvent[beginApiEvent]

    private data class ObjectKey(
        val objectType: VkObjectType,
        val handle: Long,
    )

    /**
     * versions is sorted ascending by apiEvent with no repeated events, which the binary search in
     * activeAt depends on.
     */
    private class NameHistory private constructor(
        private val versions: List<Version>,
    ) {
        data class Version(
            val apiEvent: Int,
            val name: String,
        )

        fun activeAt(apiEvent: Int): String {
            /**
             * Example: versions at events 5 and 10, query 7. The insertion point is 1, so the
             * search returns -2 and the resolved index is 0, giving the name set at event 5.
             */
            val index = versions.binarySearchBy(apiEvent) { it.apiEvent }
            // On a miss, pick the latest version set before apiEvent.
            val resolvedIndex = if (index >= 0) index else -index - 2
            /**
             * A query before the first version, such as 3, resolves to index -1, so getOrNull
             * yields null and the result is empty.
             */
            return versions.getOrNull(resolvedIndex)?.name.orEmpty()
        }

        class Builder {
            private val namesByApiEvent = mutableMapOf<Int, String>()

            fun add(apiEvent: Int, name: String) {
                // A second add for the same event replaces the first. Since rows arrive ordered by
                // nameId within an event, the highest nameId wins.
                namesByApiEvent[apiEvent] = name
            }

            /**
             * Sorting is required because map iteration order does not guarantee ascending events.
             */
            fun build(): NameHistory =
                NameHistory(
                    namesByApiEvent
                        .map { (apiEvent, name) -> Version(apiEvent, name) }
                        .sortedBy { it.apiEvent },
                )
        }
    }

    companion object {
        suspend fun create(database: Database): SqlDebugInfoDataSource =
            suspendTransaction(database) {
                SqlDebugInfoDataSource(
                    namesByObject = loadDebugNames(),
                    labelsByBeginApiEvent = loadDebugLabels(),
                )
            }

        private fun loadDebugNames(): Map<ObjectKey, NameHistory> {
            val buildersByObject = linkedMapOf<ObjectKey, NameHistory.Builder>()
            // The inner join resolves the stored type value to its enum name, and rows with no
            // matching type are dropped. The isNotNull filter is what lets the later checkNotNull
            // calls succeed. Type names that VkObjectType does not recognise all fall back to
            // VK_OBJECT_TYPE_UNKNOWN, so such objects with the same handle share one history.
            DebugNamesTable.innerJoin(VkObjectTypeTable, { DebugNamesTable.objectType }, { VkObjectTypeTable.value })
                .select(
                    VkObjectTypeTable.valueName,
                    DebugNamesTable.objectHandle,
                    DebugNamesTable.objectName,
                    DebugNamesTable.apiEvent,
                )
                .where {
                    (DebugNamesTable.objectName.isNotNull()) and
                        (DebugNamesTable.objectType.isNotNull()) and
                        (DebugNamesTable.objectHandle.isNotNull()) and
                        (DebugNamesTable.apiEvent.isNotNull())
                }
                .orderBy(DebugNamesTable.apiEvent to SortOrder.ASC, DebugNamesTable.nameId to SortOrder.ASC)
                .forEach { row ->
                    val key =
                        ObjectKey(
                            objectType =
                                runCatching { VkObjectType.valueOf(row[VkObjectTypeTable.valueName]) }
                                    .getOrDefault(VkObjectType.VK_OBJECT_TYPE_UNKNOWN),
                            handle = checkNotNull(row[DebugNamesTable.objectHandle]),
                        )
                    // Creates one builder per object the first time it is seen and appends each
                    // later row to it.
                    buildersByObject.getOrPut(key) { NameHistory.Builder() }
                        .add(
                            apiEvent = checkNotNull(row[DebugNamesTable.apiEvent]),
                            name = checkNotNull(row[DebugNamesTable.objectName]),
                        )
                }

            // Histories are built only after every row has been added, so each one is sorted once.
            return buildersByObject.mapValues { (_, builder) -> builder.build() }
        }

        /**
         * associate keeps the last row for each begin event, so with the labelId ordering the
         * highest labelId wins. A missing name becomes empty and a missing colour component
         * becomes 0f.
         */
        private fun loadDebugLabels(): Map<Int, VkDebugUtilsLabelEXT> =
            DebugLabelsTable.select(
                DebugLabelsTable.beginApiEvent,
                DebugLabelsTable.labelName,
                DebugLabelsTable.colorR,
                DebugLabelsTable.colorG,
                DebugLabelsTable.colorB,
                DebugLabelsTable.colorA,
            )
                .where { DebugLabelsTable.beginApiEvent.isNotNull() }
                .orderBy(
                    DebugLabelsTable.beginApiEvent to SortOrder.ASC,
                    DebugLabelsTable.labelId to SortOrder.ASC,
                )
                .associate { row ->
                    checkNotNull(row[DebugLabelsTable.beginApiEvent]) to
                        VkDebugUtilsLabelEXT(
                            row[DebugLabelsTable.labelName] ?: "",
                            row[DebugLabelsTable.colorR] ?: 0f,
                            row[DebugLabelsTable.colorG] ?: 0f,
                            row[DebugLabelsTable.colorB] ?: 0f,
                            row[DebugLabelsTable.colorA] ?: 0f,
                        )
                }
    }
}
