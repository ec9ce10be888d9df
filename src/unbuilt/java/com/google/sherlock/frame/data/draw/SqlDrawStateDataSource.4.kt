/*
 * Reads a draw, its frame-list entries, its four built-in pipeline variants and its bound state
 * from SQL tables, and turns the rows into draw, binding and shader models. fetchDraw and
 * fetchSelectableItems each run one query set. fetchDrawBuiltinPipelines chains four fetchDrawData
 * calls. Each fetchDrawData call joins the draw to one pipeline type, then calls the private
 * helpers for vertex and index bindings, keyed by the draw's state instance, and for shader stages
 * and push constants, keyed by the pipeline. The private helpers open no dbQuery of their own, so
 * they are only called from inside one.
 */
package com.google.sherlock.frame.data.draw

import com.google.sherlock.frame.data.geometry.Buffer
import com.google.sherlock.frame.data.geometry.IndexBinding
import com.google.sherlock.frame.data.geometry.VertexBindings
import com.google.sherlock.frame.data.sql.tables.BuffersTable
import com.google.sherlock.frame.data.sql.tables.PipelinePushConstantRangesTable
import com.google.sherlock.frame.data.sql.tables.PipelineStagesTable
import com.google.sherlock.frame.data.sql.tables.PipelinesTable
import com.google.sherlock.frame.data.sql.tables.ShaderModulesTable
import com.google.sherlock.frame.data.sql.tables.StateIndexBufferBindingsTable
import com.google.sherlock.frame.data.sql.tables.StateInstanceEntriesTable
import com.google.sherlock.frame.data.sql.tables.StateVertexBufferBindingsTable
import com.google.sherlock.frame.data.sql.tables.VkIndexTypeTable
import com.google.sherlock.frame.data.sql.tables.VkShaderStageFlagBitsTable
import com.google.sherlock.frame.data.sql.utils.SqlEnums
import com.google.sherlock.frame.shaders.BoundPushConstantRange
import com.google.sherlock.frame.shaders.ShaderStage
import com.google.sherlock.frame.vulkan.enums.VkIndexType
import com.google.sherlock.frame.vulkan.flags.VkShaderStageFlagBits
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.and
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.core.leftJoin
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.selectAll

/**
 * Reads draws, their built-in pipelines and bound state from the SQL tables; each public call runs
 * its queries inside dbQuery.
 */
class SqlDrawStateDataSource : DrawStateDataSource {

  /**
   * Name and items are not in the joined row. They come from fetchNameAndItems, which runs in the
   * same dbQuery block only after the row was found, so a missing draw returns before that lookup.
   */
  override suspend fun fetchDraw(id: Int): DrawModel? = dbQuery {
    // singleOrNull yields null both when no row matches and when the join yields more than one, so
    // a duplicated ApiObjects match reads as a missing draw.
    val row =
      (Draws innerJoin ApiObjects)
        .selectAll()
        .where { Draws.apiObject eq ApiObjects.id and (Draws.id eq id) }
        .singleOrNull() ?: return@dbQuery null

    val (drawName, drawItems) = fetchNameAndItems(id)

    DrawModel(
      id = id,
      apiRefId = row[ApiObjects.apiRefId],
      name = drawName,
      vertexCount = row[Draws.vertexCount],
      instanceCount = row[Draws.instanceCount],
      firstVertex = row[Draws.firstVertex],
      firstInstance = row[Draws.firstInstance],
      type = (row[Draws.type]),
      items = drawItems,
      isSelected = row[Draws.isSelected],
    )
  }

  /**
   * The id here is a capture id, not a draw id. A draw is kept when its eventId equals the
   * frameEventId of the capture with that id. No matching draws gives an empty list.
   */
  override suspend fun fetchSelectableItems(id: Int, includeFiltered: Boolean): List<DrawListEntry> {
    // Rows are sorted by indexInFrameTree, then eventId, and distinctBy then keeps only the first
    // row per entry, so each entry appears once at its earliest position.
    return dbQuery {
      (DrawListEntryTable innerJoin (Draws innerJoin ApiObjects))
        .innerJoin(Captures, { Draws.eventId }, { Captures.frameEventId })
        .selectAll()
        .apply {
          where {
            // The join already pairs Draws.eventId with Captures.frameEventId. The condition
            // repeats that pairing and adds the capture filter.
            val baseCondition = (Draws.eventId eq Captures.frameEventId) and (Captures.id eq id)
            // With includeFiltered false, draws whose ApiObjects row has isFiltered set are
            // dropped. With true, they stay.
            if (includeFiltered) baseCondition else (baseCondition and (ApiObjects.isFiltered eq false))
          }
        }
        .orderBy(DrawListEntryTable.indexInFrameTree)
        .orderBy(Draws.eventId)
        .distinctBy { it[DrawListEntryTable.entry] }
        .map {
          // entryId and id unwrap the entity ids to plain Ints.
          DrawListEntry(
            entryId = it[DrawListEntryTable.entry].value,
            id = it[Draws.id].value,
            name = it[ApiObjects.name],
            indexInFrameTree = it[DrawListEntryTable.indexInFrameTree],
          )
        }
    }
  }

  /**
   * A draw with no built-in pipelines at all gets EMPTY_DRAW_DATA for render, overdraw and shader
   * printf, and null for clipping.
   */
  override suspend fun fetchDrawBuiltinPipelines(id: Int): DrawBuiltinPipelines {
    // Each fetchDrawData call runs its own dbQuery. Render is fetched first because overdraw falls
    // back to it, then to EMPTY_DRAW_DATA if render is also missing. Shader printf falls back
    // straight to empty, and clipping stays null when absent.
    val renderData = fetchDrawData(id, RENDER) ?: EMPTY_DRAW_DATA
    return DrawBuiltinPipelines(
      overdraw = fetchDrawData(id, OVERDRAW) ?: renderData,
      shaderPrintf = fetchDrawData(id, SHADER_PRINTF) ?: EMPTY_DRAW_DATA,
      clipping = fetchDrawData(id, CLIPPING),
    )
  }

  /**
   * These ids are BuiltinRenderPipelines row ids. renderPipelineId in fetchDrawData instead comes
   * from DrawsToRenderPipelines.pipeline.
   */
  override suspend fun fetchDrawBuiltinPipelinesIds(drawId: Int): DrawBuiltinPipelineIdsModel =
    dbQuery {
      // The four lookups differ only in pipeline type. Each is null when the draw has no pipeline
      // of that type or has more than one.
      DrawBuiltinPipelineIdsModel(
        render =
          (Draws innerJoin DrawsToRenderPipelines innerJoin BuiltinRenderPipelines)
            .select(BuiltinRenderPipelines.id)
            .where { (Draws.id eq drawId) and (BuiltinRenderPipelines.type eq RENDER) }
            .map { it[BuiltinRenderPipelines.id].value }
            .singleOrNull(),
        overdraw =
          (Draws innerJoin DrawsToRenderPipelines innerJoin BuiltinRenderPipelines)
            .select(BuiltinRenderPipelines.id)
            .where { (Draws.id eq drawId) and (BuiltinRenderPipelines.type eq OVERDRAW) }
            .map { it[BuiltinRenderPipelines.id].value }
            .singleOrNull(),
        shaderPrintf =
          (Draws innerJoin DrawsToRenderPipelines innerJoin BuiltinRenderPipelines)
            .select(BuiltinRenderPipelines.id)
            .where { (Draws.id eq drawId) and (BuiltinRenderPipelines.type eq SHADER_PRINTF) }
            .map { it[BuiltinRenderPipelines.id].value }
            .singleOrNull(),
        clipping =
          (Draws innerJoin DrawsToRenderPipelines innerJoin BuiltinRenderPipelines)
            .select(BuiltinRenderPipelines.id)
            .where { (Draws.id eq drawId) and (BuiltinRenderPipelines.type eq CLIPPING) }
            .map { it[BuiltinRenderPipelines.id].value }
            .singleOrNull(),
      )
    }

  /**
   * Returns null when the draw has no pipeline of this type, or has more than one. Otherwise it
   * runs five more lookups inside the same dbQuery block.
   */
  override suspend fun fetchDrawData(drawId: Int, type: DrawBuiltinPipelineType): DrawData? =
    dbQuery {
      // The join gives one row per link between the draw and a pipeline. The type filter is
      // expected to leave a single row.
      val rowData =
        (Draws innerJoin DrawsToRenderPipelines innerJoin BuiltinRenderPipelines)
          .selectAll()
          .where { (Draws.id eq drawId) and (BuiltinRenderPipelines.type eq type) }
          .singleOrNull() ?: return@dbQuery null

      // The returned id comes from DrawsToRenderPipelines.pipeline, while stages and push
      // constants are looked up by BuiltinRenderPipelines.pipeline.
      val renderPipelineId = rowData[DrawsToRenderPipelines.pipeline].value
      // Vertex and index bindings depend only on the draw's state instance, so every pipeline type
      // of one draw gets the same bindings.
      val vertexBindings = fetchVertexBindings(rowData[Draws.stateInstance].value)
      // fetchIndexBinding may return null, so DrawData carries an optional index binding.
      val indexBinding = fetchIndexBinding(rowData[Draws.stateInstance].value)
      // Stages and push constants both use BuiltinRenderPipelines.pipeline. fetchPushConstants
      // matches that value against PipelinesTable.pipelineId.
      val shaderStages = fetchShaderStages(rowData[BuiltinRenderPipelines.pipeline].value)
      val pushConstants = fetchPushConstants(rowData[BuiltinRenderPipelines.pipeline].value)
      // This is the same name and items lookup that fetchDraw uses, keyed only by the draw id.
      val (drawName, drawItems) = fetchNameAndItems(drawId)

      return@dbQuery DrawData(
        id = drawId,
        renderPipelineId = renderPipelineId,
        vertexBindings = vertexBindings,
        indexBinding = indexBinding,
        shaderStages = shaderStages,
        pushConstants = pushConstants,
        name = drawName,
        items = drawItems,
      )
    }

  /**
   * Each state instance entry that is a vertex buffer binding gives one Binding, paired with its
   * buffer. There is no orderBy, so the list keeps the order the database returns. For example,
   * two bound vertex buffers give a VertexBindings holding two entries.
   */
  private fun fetchVertexBindings(
    stateInstanceId: Int
  ): VertexBindings? {
    // The inner joins drop entries that have no vertex binding row or no buffer row.
    val bindings = StateInstanceEntriesTable
      .innerJoin(StateVertexBufferBindingsTable, { entry }, { id })
      .innerJoin(BuffersTable, { StateVertexBufferBindingsTable.buffer }, { id })
      .select(
        StateVertexBufferBindingsTable.offset,
        BuffersTable.bufferHandle,
        BuffersTable.size
      )
      .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
      .map {
        // The Buffer id is the stored buffer handle, not the BuffersTable row id.
        VertexBindings.Binding(
          buffer = Buffer(
            id = it[BuffersTable.bufferHandle],
            size = it[BuffersTable.size]
          ),
          offsetInBuffer = it[StateVertexBufferBindingsTable.offset]
        )
      }

    // No vertex bindings gives null rather than an empty VertexBindings.
    return if (bindings.isNotEmpty()) {
      VertexBindings(bindings)
    } else {
      null
    }
  }

  /**
   * Builds the draw's IndexBinding from the single index buffer binding entry of the state
   * instance. The result goes into DrawData.
   */
  private fun fetchIndexBinding(
    stateInstanceId: Int
  ): IndexBinding? {
    // Null both when there is no index binding and when the state instance has more than one.
    val row = StateInstanceEntriesTable
      .innerJoin(StateIndexBufferBindingsTable, { entry }, { id })
      .innerJoin(BuffersTable, { StateIndexBufferBindingsTable.buffer }, { id })
      .select(
        StateIndexBufferBindingsTable.offset,
        StateIndexBufferBindingsTable.size,
        StateIndexBufferBindingsTable.indexType,
        BuffersTable.bufferHandle,
        BuffersTable.size
      )
      .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
      .singleOrNull() ?: return null

    // Worked example: stored offset 256, stored size null, buffer size 4096 gives offset 256 and
    // size 4096. The fallback size is not reduced by the offset.
    return IndexBinding(
      indexBuffer = Buffer(
        id = row[BuffersTable.bufferHandle],
        size = row[BuffersTable.size]
      ),
      offset = row[StateIndexBufferBindingsTable.offset],
      // Without an explicit size the binding covers the whole buffer.
      size = row[StateIndexBufferBindingsTable.size] ?: row[BuffersTable.size],
      indexType = with(SqlEnums) {
        // resolve maps the stored row reference to its VkIndexType through the lookup table.
        VkIndexTypeTable.resolve<VkIndexType>(row[StateIndexBufferBindingsTable.indexType])
      }
    )
  }

  /**
   * Stages come back in stageIndex order. The left join keeps stages whose module row is missing,
   * and such stages get moduleId 0.
   */
  private fun fetchShaderStages(
    pipelineId: Int
  ): List<ShaderStage> = PipelineStagesTable
    .leftJoin(ShaderModulesTable, { shaderModule }, { id })
    .select(
      PipelineStagesTable.stage,
      PipelineStagesTable.entryPointName,
      ShaderModulesTable.moduleHandle
    )
    .where { PipelineStagesTable.pipeline eq pipelineId }
    .orderBy(PipelineStagesTable.stageIndex to SortOrder.ASC)
    .map {

      // Specialization constants are not stored here, so the list is always empty.
      ShaderStage(
        moduleId = it.getOrNull(ShaderModulesTable.moduleHandle) ?: 0L,
        entryPoint = it[PipelineStagesTable.entryPointName],
        stage = with(SqlEnums) {
          // Works like the index type lookup: the stored stage reference is mapped to its flag bit
          // through VkShaderStageFlagBitsTable.
          VkShaderStageFlagBitsTable.resolve<VkShaderStageFlagBits>(it[PipelineStagesTable.stage])
        },
        specializationConstants = emptyList()
      )
    }

  /**
   * The argument is compared with PipelinesTable.pipelineId, not with the table's own id, which is
   * what joins to the ranges.
   */
  private fun fetchPushConstants(
    pipelineId: Int
  ): List<BoundPushConstantRange> = PipelinesTable
    .innerJoin(PipelinePushConstantRangesTable, { id }, { pipeline })
    .select(
      PipelinePushConstantRangesTable.stageFlags,
      PipelinePushConstantRangesTable.offset,
      PipelinePushConstantRangesTable.size
    )
    .where { PipelinesTable.pipelineId eq pipelineId }
    .map {
      // Only each range's layout is stored, so data is always an empty array.
      BoundPushConstantRange(
        stageFlags = it[PipelinePushConstantRangesTable.stageFlags],
        offset = it[PipelinePushConstantRangesTable.offset],
        size = it[PipelinePushConstantRangesTable.size],
        data = ByteArray(0)
      )
    }
}
