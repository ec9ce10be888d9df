/*
 * Exposed schema for the binding slots of a descriptor set layout, one row per binding. Each row
 * links to its parent layout and takes its descriptor type from a lookup table.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Slots within a `VkDescriptorSetLayout`.
 */
object DescriptorSetLayoutBindingsTable : Table("descriptorSetLayoutBindings") {
    /**
     * Foreign key to layoutId; bindings from several layouts share this table.
     */
    val descriptorSetLayout = reference("descriptorSetLayout", DescriptorSetLayoutsTable.layoutId)
    val binding = integer("binding")
    val descriptorType = reference("descriptorType", VkDescriptorTypeTable.value)
    val descriptorCount = integer("descriptorCount")
    val stageFlags = integer("stageFlags")
    val flags = integer("flags")
}
