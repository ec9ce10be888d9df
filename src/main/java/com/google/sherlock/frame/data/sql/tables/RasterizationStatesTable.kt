/*
 * Defines an Exposed table of graphics pipeline rasterization states, keyed by stateId and tied to
 * a pipeline. Boolean and enum fields are stored as references to the value columns of lookup
 * tables.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Graphics pipeline rasterization states' scheme.
 */
object RasterizationStatesTable : Table("rasterizationStates") {
    val stateId = integer("stateId")
    val pipeline = reference("pipeline", PipelinesTable.pipelineId)
    val depthClampEnable = reference("depthClampEnable", VkBool32Table.value)
    val rasterizerDiscardEnable = reference("rasterizerDiscardEnable", VkBool32Table.value)
    val polygonMode = reference("polygonMode", VkPolygonModeTable.value)
    /**
     * cullMode is a plain integer with no lookup-table reference, unlike the other mode columns,
     * so nothing in the schema checks its value.
     */
    val cullMode = integer("cullMode")
    val frontFace = reference("frontFace", VkFrontFaceTable.value)
    val depthBiasEnable = reference("depthBiasEnable", VkBool32Table.value)
    val depthBiasConstantFactor = float("depthBiasConstantFactor")
    val depthBiasClamp = float("depthBiasClamp")
    val depthBiasSlopeFactor = float("depthBiasSlopeFactor")
    val lineWidth = float("lineWidth")


    override val primaryKey = PrimaryKey(stateId)
}
