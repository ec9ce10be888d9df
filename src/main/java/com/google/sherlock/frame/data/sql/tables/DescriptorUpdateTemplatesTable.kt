/*
 * Maps the descriptorUpdateTemplates table with Exposed. Each row is keyed by templateId and holds
 * a handle and flags, plus a template type. It also links to an optional device and optional
 * layout fields. Its entry rows live in DescriptorUpdateTemplateEntriesTable, and creation and
 * destruction are tied to API events.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object DescriptorUpdateTemplatesTable : Table("descriptorUpdateTemplates") {
    /**
     * The row key, which entry rows reference. The caller supplies it, because no auto-increment
     * is declared.
     */
    val templateId = DescriptorUpdateTemplatesTable.integer("templateId")
    val templateHandle = DescriptorUpdateTemplatesTable.long("templateHandle")
    /**
     * Nullable, so a template can be stored without a known device.
     */
    val device = DescriptorUpdateTemplatesTable.reference("device", DevicesTable.deviceId).nullable()
    val flags = DescriptorUpdateTemplatesTable.integer("flags")
    val templateType =
        DescriptorUpdateTemplatesTable.reference("templateType", VkDescriptorUpdateTemplateTypeTable.value)
    /**
     * This column, together with pipelineBindPoint, pipelineLayout and setIndex, is nullable on
     * its own. No rule in this table ties which of them must be set to the value of templateType.
     */
    val descriptorSetLayout =
        DescriptorUpdateTemplatesTable.reference("descriptorSetLayout", DescriptorSetLayoutsTable.layoutId)
            .nullable()
    val pipelineBindPoint =
        DescriptorUpdateTemplatesTable.reference("pipelineBindPoint", VkPipelineBindPointTable.value).nullable()
    val pipelineLayout =
        DescriptorUpdateTemplatesTable.reference("pipelineLayout", PipelineLayoutsTable.layoutId).nullable()
    val setIndex = DescriptorUpdateTemplatesTable.integer("setIndex").nullable()
    /**
     * Required, while destroyApiEvent stays null until a destroy event is recorded.
     */
    val createApiEvent =
        DescriptorUpdateTemplatesTable.reference("createApiEvent", ApiEventsTable.apiEventId)
    val destroyApiEvent =
        DescriptorUpdateTemplatesTable.reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

    override val primaryKey = PrimaryKey(templateId)
}
