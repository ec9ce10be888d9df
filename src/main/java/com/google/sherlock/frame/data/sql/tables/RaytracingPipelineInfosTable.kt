package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Table storing all ray tracing pipeline properties.
 *
 * infoId: primary key.
 * pipeline: pipeline this info set belongs to
 * maxRecursionDepth: max recursion depth.
 * maxPipelineRayPayloadSize: max ray payload size; may be absent.
 * maxPipelineRayHitAttributeSize: max ray hit attribute size; may be absent.
 */
object RaytracingPipelineInfosTable : Table("raytracingPipelineInfos") {
    val infoId = integer("infoId")
    /**
     * No uniqueness is declared, so several info rows may point at one pipeline.
     */
    val pipeline = reference("pipeline", PipelinesTable.pipelineId)
    val maxRecursionDepth = integer("maxRecursionDepth")
    /**
     * Null means the value was absent, which is different from a stored zero.
     */
    val maxPipelineRayPayloadSize = integer("maxPipelineRayPayloadSize").nullable()
    val maxPipelineRayHitAttributeSize = integer("maxPipelineRayHitAttributeSize").nullable()

    override val primaryKey = PrimaryKey(infoId)
}
