/*
 * Exposed table linking pipelines to dynamic state values; with no primary key, a pipeline can
 * have several rows.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object PipelineDynamicStatesTable : Table("pipelineDynamicStates") {
    val pipeline = reference("pipeline", PipelinesTable.pipelineId)
    val dynamicState = reference("dynamicState", VkDynamicStateTable.value)
}
