/*
 * Builds a graphics pipeline model from SQL tables, found either by the API event that bound it or
 * by its captured handle. The event lookup resolves a handle and hands it to withHandle, which
 * maps the handle to the table's pipeline ID, loads each part through the helper objects and
 * assembles them in pipeline order. Null is returned when no row matches or a required shader is
 * absent.
 */
package com.google.sherlock.frame.data.sql.source

import com.google.sherlock.frame.data.source.PipelineDataSource
import com.google.sherlock.frame.data.sql.pipelines.SqlColorBlendState
import com.google.sherlock.frame.data.sql.pipelines.SqlGraphicsPipelineRasterization
import com.google.sherlock.frame.data.sql.pipelines.SqlGraphicsPipelineStages
import com.google.sherlock.frame.data.sql.pipelines.SqlGraphicsPipelineVertexInput
import com.google.sherlock.frame.data.sql.tables.PipelinesTable
import com.google.sherlock.frame.data.sql.tables.StatePipelineBindingsTable
import com.google.sherlock.frame.pipelines.colorblend.ColorBlendState
import com.google.sherlock.frame.pipelines.stages.ColorBlending
import com.google.sherlock.frame.pipelines.stages.FragmentShader
import com.google.sherlock.frame.pipelines.stages.GraphicsPipeline
import com.google.sherlock.frame.pipelines.stages.Rasterize
import com.google.sherlock.frame.pipelines.stages.VertexInput
import com.google.sherlock.frame.pipelines.stages.VertexShader
import com.intellij.openapi.diagnostic.Logger

import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

/**
 * The implementation of [PipelineDataSource] that fetches pipelines from the SQL database.
 *
 * @property database The Exposed SQL database to query.
 */
class SqlPipelineDataSource(
  private val database: Database
) : PipelineDataSource {

  /**
   * Warns when bindings are ambiguous or shaders are missing.
   */
  private val logger = Logger.getInstance(javaClass)

  override suspend fun findUsingBindEvent(apiEventId: Int): GraphicsPipeline? {
    // Find the pipeline handle using the bind pipeline event.
    val handles = suspendTransaction(db = database) {
      // The join matches the binding's pipeline column to pipelineId, so binding rows pointing at
      // pipeline 7 yield pipeline 7's handle.
      StatePipelineBindingsTable
          .innerJoin(
              otherTable = PipelinesTable,
              onColumn = { StatePipelineBindingsTable.pipeline },
              otherColumn = { PipelinesTable.pipelineId }
          )
          .select(PipelinesTable.pipelineHandle)
          .where { StatePipelineBindingsTable.apiEvent eq apiEventId }
          .map { it[PipelinesTable.pipelineHandle] }
    }

    // The query has no ordering, so "first" is whatever row order the database returns.
    if (handles.size > 1) {
      logger.warn("More than one pipeline was found for command $apiEventId. " +
              "Using the first pipeline instead.")
    }
    // With no binding row, no further queries run.
    val pipelineHandle = handles.firstOrNull() ?: return null

    // Reusing withHandle keeps assembly in one place, at the cost of a second lookup from handle
    // back to ID.
    return withHandle(pipelineHandle)
  }

  override suspend fun withHandle(handle: Long): GraphicsPipeline? {
    // Get the pipeline ID
    val pipelineId = suspendTransaction(db = database) {
      // The handle is what the capture recorded, while the helpers below are keyed by pipelineId;
      // if several rows share a handle, one is picked without ordering.
      PipelinesTable.select(PipelinesTable.pipelineId)
          .where { PipelinesTable.pipelineHandle eq handle }
          .firstOrNull()
          ?.get(PipelinesTable.pipelineId)
    } ?: return null

    // Get the shader stages
    val stages = SqlGraphicsPipelineStages.getStages(
        database = database,
        pipeline = pipelineId
    )
    // Only the first vertex shader is kept and any others are dropped.
    val vertexShader = stages.filterIsInstance<VertexShader>().firstOrNull()
    // A pipeline lacking either shader is rejected outright rather than returned partially.
    if (vertexShader == null) {
      logger.warn("No vertex shader found for pipeline $handle. Returning null pipeline.")
      return null
    }
    val fragmentShader = stages.filterIsInstance<FragmentShader>().firstOrNull()
    if (fragmentShader == null) {
      logger.warn("No fragment shader found for pipeline $handle. Returning null pipeline.")
      return null
    }

    // Get the vertex input
    val vertexInput = SqlGraphicsPipelineVertexInput.get(
        database = database,
        pipeline = pipelineId
    )

    // Get the rasterizer
    val rasterize = SqlGraphicsPipelineRasterization.get(
        database = database,
        pipeline = pipelineId
    )

    // Get the color blending
    val colorBlending = SqlColorBlendState.get(
        database = database,
        pipeline = pipelineId
    )

    // Create the graphics pipeline
    val stageList = listOfNotNull(
        vertexInput,
        vertexShader,
        rasterize,
        fragmentShader,
        colorBlending)

    // listOfNotNull leaves out any part that came back null but keeps the rest in order: vertex
    // input, vertex shader, rasterize, fragment shader, color blending.
    return GraphicsPipeline(stages = stageList, handle = handle)
  }
}
