/*
 * Declares the inputAssemblyStates table, keyed by stateId, with each row tied to one pipeline.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object InputAssemblyStatesTable : Table("inputAssemblyStates") {
    val stateId = integer("stateId")
    val pipeline = reference("pipeline", PipelinesTable.pipelineId)
    val topology = reference("topology", VkPrimitiveTopologyTable.value)
    /**
     * This column references VkBool32Table rather than using a boolean column.
     */
    val primitiveRestartEnable = reference("primitiveRestartEnable", VkBool32Table.value)
    override val primaryKey = PrimaryKey(stateId)
}
