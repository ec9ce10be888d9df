/*
 * Loads the rasterization state of one graphics pipeline from the SQL database and turns it into a
 * Rasterize stage. The query joins the rasterization states table to three lookup tables, so the
 * stored cull mode, polygon mode and front face numbers come back as enum constant names. Each
 * matching row is mapped inside the suspending transaction by depthBias and drawSettings, which
 * read only the columns that get selects. get then logs an error if several rows match and returns
 * the first one, or null when there are none.
 */
package com.google.sherlock.frame.data.sql.pipelines

import com.google.sherlock.frame.data.sql.tables.RasterizationStatesTable
import com.google.sherlock.frame.data.sql.tables.VkCullModeFlagBitsTable
import com.google.sherlock.frame.data.sql.tables.VkFrontFaceTable
import com.google.sherlock.frame.data.sql.tables.VkPolygonModeTable
import com.google.sherlock.frame.data.sql.utils.SqlEnums
import com.google.sherlock.frame.pipelines.rasterization.DepthBias
import com.google.sherlock.frame.pipelines.rasterization.DrawSettings
import com.google.sherlock.frame.pipelines.stages.Rasterize
import com.google.sherlock.frame.vulkan.enums.VkFrontFace
import com.google.sherlock.frame.vulkan.enums.VkPolygonMode
import com.google.sherlock.frame.vulkan.flags.VkCullModeFlagBits
import com.google.sherlock.frame.vulkan.flags.toFlags
import com.intellij.openapi.diagnostic.Logger
import org.jetbrains.exposed.v1.core.ResultRow
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

object SqlGraphicsPipelineRasterization {
    private val logger = Logger.getInstance(javaClass)

    suspend fun get(
        database: Database,
        pipeline: Int,
    ): Rasterize? {
        val stages =
            suspendTransaction(database) {
                // These are inner joins, so a row whose cullMode, polygonMode or frontFace value
                // has no entry in its lookup table is left out of the result instead of coming
                // back with null names.
                RasterizationStatesTable
                    .innerJoin(
                        VkCullModeFlagBitsTable,
                        { RasterizationStatesTable.cullMode },
                        { VkCullModeFlagBitsTable.value },
                    ).innerJoin(
                        VkPolygonModeTable,
                        { RasterizationStatesTable.polygonMode },
                        { VkPolygonModeTable.value },
                    ).innerJoin(
                        VkFrontFaceTable,
                        { RasterizationStatesTable.frontFace },
                        { VkFrontFaceTable.value },
                    ).select(
                        RasterizationStatesTable.pipeline,
                        VkPolygonModeTable.valueName,
                        VkCullModeFlagBitsTable.valueName,
                        VkFrontFaceTable.valueName,
                        RasterizationStatesTable.depthBiasEnable,
                        RasterizationStatesTable.depthBiasConstantFactor,
                        RasterizationStatesTable.depthBiasClamp,
                        RasterizationStatesTable.depthBiasSlopeFactor,
                        RasterizationStatesTable.lineWidth,
                    ).where { RasterizationStatesTable.pipeline.eq(pipeline) }
                    .map {
                        // Rows are turned into objects inside the transaction block, so the list
                        // is complete before the transaction closes.
                        Rasterize(
                            depthBias = depthBias(it),
                            drawSettings = drawSettings(it),
                        )
                    }
            }
        // Duplicate rows are logged rather than thrown, so the caller still gets a usable stage.
        if (stages.size > 1) {
            logger.error(
                "Found more than one rasterize stage for pipeline $pipeline. " +
                    "Using first of ${stages.size} rasterize stages.",
            )
        }
        // An empty list, with no rows for this pipeline or all dropped by the joins, gives null.
        return stages.firstOrNull()
    }

    /**
     * The three factors are read only when the enable column converts to true; otherwise the stage
     * has no depth bias, even if factor values are stored. Each stored number is converted with
     * toFloat.
     */
    private fun depthBias(result: ResultRow): DepthBias? =
        if (SqlEnums.toBoolean(result, RasterizationStatesTable.depthBiasEnable)) {
            DepthBias(
                constantFactor = result[RasterizationStatesTable.depthBiasConstantFactor].toFloat(),
                clamp =
                    result[RasterizationStatesTable.depthBiasClamp]
                        .toFloat(),
                slopeFactor =
                    result[RasterizationStatesTable.depthBiasSlopeFactor]
                        .toFloat(),
            )
        } else {
            null
        }

    /**
     * Enum valueOf throws IllegalArgumentException when a looked-up name matches no constant, so a
     * lookup table name missing from VkPolygonMode, VkCullModeFlagBits or VkFrontFace makes get
     * fail rather than skip the row. The cull value is a single flag bit name that toFlags wraps
     * as a flags value.
     */
    private fun drawSettings(result: ResultRow): DrawSettings =
        DrawSettings(
            polygon =
                VkPolygonMode.valueOf(
                    result[VkPolygonModeTable.valueName],
                ),
            cull =
                VkCullModeFlagBits.valueOf(
                    result[VkCullModeFlagBitsTable.valueName],
                ).toFlags(),
            frontFace =
                VkFrontFace.valueOf(
                    result[VkFrontFaceTable.valueName],
                ),
            lineWidth = result[RasterizationStatesTable.lineWidth].toFloat(),
        )
}
