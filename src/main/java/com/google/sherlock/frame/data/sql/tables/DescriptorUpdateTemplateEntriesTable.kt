/*
 * Maps the descriptorUpdateTemplateEntries table with Exposed. Each row is one entry of a template
 * in DescriptorUpdateTemplatesTable. It gives the binding, the array element, the count and the
 * type, along with an offset and stride.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object DescriptorUpdateTemplateEntriesTable : Table("descriptorUpdateTemplateEntries") {
    /**
     * No primary key is declared, so one template can own any number of entry rows, including
     * identical ones.
     */
    val templateId =
        DescriptorUpdateTemplateEntriesTable.reference(
            "templateId",
            DescriptorUpdateTemplatesTable.templateId,
        )
    val dstBinding = DescriptorUpdateTemplateEntriesTable.integer("dstBinding")
    val dstArrayElement = DescriptorUpdateTemplateEntriesTable.integer("dstArrayElement")
    val descriptorCount = DescriptorUpdateTemplateEntriesTable.integer("descriptorCount")
    val descriptorType =
        DescriptorUpdateTemplateEntriesTable.reference("descriptorType", VkDescriptorTypeTable.value)
    /**
     * Offset and stride are 32-bit integers, unlike the long offset and range in the buffer info
     * table.
     */
    val offset = DescriptorUpdateTemplateEntriesTable.integer("offset")
    val stride = DescriptorUpdateTemplateEntriesTable.integer("stride")
}
