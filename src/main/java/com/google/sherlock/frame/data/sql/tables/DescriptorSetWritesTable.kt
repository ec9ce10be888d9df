/*
 * Maps the descriptorSetWrites table with Exposed. Each row records one write into a descriptor
 * set at a binding and array element. The per-type info tables point back to it through writeId.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object DescriptorSetWritesTable : Table("descriptorSetWrites") {
    /**
     * A plain integer with no auto-increment, so the caller must supply a unique value before
     * inserting.
     */
    val writeId = DescriptorSetWritesTable.integer("writeId")
    val descriptorSet = DescriptorSetWritesTable.reference("descriptorSet", DescriptorSetsTable.setId)
    val binding = DescriptorSetWritesTable.integer("binding")
    val arrayElement = DescriptorSetWritesTable.integer("arrayElement")
    val descriptorType = DescriptorSetWritesTable.reference("descriptorType", VkDescriptorTypeTable.value)
    /**
     * Nullable, so a write can be stored without the API event that made it.
     */
    val writeApiEvent =
        DescriptorSetWritesTable.reference("writeApiEvent", ApiEventsTable.apiEventId).nullable()

    override val primaryKey = PrimaryKey(writeId)
}
