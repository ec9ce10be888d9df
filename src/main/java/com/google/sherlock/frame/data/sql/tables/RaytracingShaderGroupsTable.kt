/*
 * Defines an Exposed table of ray tracing shader groups, each linked to a pipeline info row and a
 * pipeline, with a group type and four shader indices.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Table storing all ray tracing shader groups.
 */
object RaytracingShaderGroupsTable : Table("raytracingShaderGroups") {
    val raytracingPipelineInfo = reference("raytracingPipelineInfo", RaytracingPipelineInfosTable.infoId)
    val pipeline = reference("pipeline", PipelinesTable.pipelineId)
    /**
     * This opt-in is needed to use the referenced lookup table, which is marked with
     * UnsupportedVulkanExtension.
     */
    @OptIn(UnsupportedVulkanExtension::class)
    val groupType = reference("groupType", VkRayTracingShaderGroupTypeKHRTable.value)
    val generalShaderIndex = integer("generalShaderIndex")
    val closestHitShaderIndex = integer("closestHitShaderIndex")
    val anyHitShaderIndex = integer("anyHitShaderIndex")
    val intersectionShaderIndex = integer("intersectionShaderIndex")
}
