/*
 * Exposed table that maps each set index of a pipeline layout to a descriptor set layout.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object PipelineDescriptorSetLayoutsTable : Table("pipelineDescriptorSetLayouts") {
    val pipelineLayout = reference("pipelineLayout", PipelineLayoutsTable.layoutId)
    val setIndex = integer("setIndex")
    /**
     * Nullable, so a set index can be stored without a layout.
     */
    val descriptorSetLayout = reference("descriptorSetLayout", DescriptorSetLayoutsTable.layoutId).nullable()
}
