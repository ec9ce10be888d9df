/*
 * Maps the descriptorSets table with Exposed. Each set is linked to its pool, an optional layout,
 * and the API events that allocated it and, if any, freed it.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object DescriptorSetsTable : Table("descriptorSets") {
    /**
     * The row key, separate from setHandle. Rows must be given their own setId values, because no
     * auto-increment is declared.
     */
    val setId = DescriptorSetsTable.integer("setId")
    val setHandle = DescriptorSetsTable.long("setHandle")
    val descriptorPool = DescriptorSetsTable.reference("descriptorPool", DescriptorPoolsTable.poolId)
    val descriptorSetLayout =
        DescriptorSetsTable.reference("descriptorSetLayout", DescriptorSetLayoutsTable.layoutId)
            .nullable()

    val allocateApiEvent = DescriptorSetsTable.reference("allocateApiEvent", ApiEventsTable.apiEventId)
    /**
     * Nullable, unlike allocateApiEvent: this is null while no free event is recorded for the set.
     */
    val freeApiEvent = DescriptorSetsTable.reference("freeApiEvent", ApiEventsTable.apiEventId).nullable()

    override val primaryKey = PrimaryKey(setId)
}
