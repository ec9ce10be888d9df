/*
 * Describes a pipeline's multisample state, keyed by stateId and tied to PipelinesTable. Its
 * sample count and its enable flags are foreign keys into VkSampleCountFlagBitsTable and
 * VkBool32Table, so their values are constrained to rows of those lookup tables.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object MultisampleStatesTable : Table(
    "multisampleStates",
) {
    val stateId = integer("stateId")
    val pipeline =
        reference(
            "pipeline",
            PipelinesTable.pipelineId,
        )
    val rasterizationSamples =
        reference(
            "rasterizationSamples",
            VkSampleCountFlagBitsTable.value,
        )
    val sampleShadingEnable =
        reference(
            "sampleShadingEnable",
            VkBool32Table.value,
        )
    /**
     * Declared as an integer column, not a floating-point one.
     */
    val minSampleShading = integer("minSampleShading")
    val alphaToCoverageEnable =
        reference(
            "alphaToCoverageEnable",
            VkBool32Table.value,
        )
    val alphaToOneEnable =
        reference(
            "alphaToOneEnable",
            VkBool32Table.value,
        )

    override val primaryKey: PrimaryKey = PrimaryKey(stateId)
}
