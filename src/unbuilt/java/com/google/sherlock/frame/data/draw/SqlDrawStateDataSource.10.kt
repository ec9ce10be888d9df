/*
 * Builds a snapshot of the pipeline state in effect at one draw call of a captured trace by
 * reading many SQL tables through Exposed. fetchDrawState first resolves the draw's instance row,
 * which yields the state id and command buffer instance id that key nearly every later lookup. The
 * render pass and framebuffer lookup must run before the image lookup, because images are found by
 * the framebuffer id it returns. Each helper opens its own transaction on the shared Database and
 * returns a value, an empty collection or null, or throws. A throw from any helper ends the flow
 * before anything is emitted.
 */
package com.google.sherlock.frame.data.draw

import com.google.sherlock.frame.data.sql.tables.BuffersTable
import com.google.sherlock.frame.data.sql.tables.CommandBufferInstancesTable
import com.google.sherlock.frame.data.sql.tables.CommandBuffersTable
import com.google.sherlock.frame.data.sql.tables.DrawInstancesTable
import com.google.sherlock.frame.data.sql.tables.FramebufferAttachmentsTable
import com.google.sherlock.frame.data.sql.tables.FramebuffersTable
import com.google.sherlock.frame.data.sql.tables.Image2DViewsTable
import com.google.sherlock.frame.data.sql.tables.PipelinePushConstantRangesTable
import com.google.sherlock.frame.data.sql.tables.PipelineStagesTable
import com.google.sherlock.frame.data.sql.tables.PipelinesTable
import com.google.sherlock.frame.data.sql.tables.RenderPassInstancesTable
import com.google.sherlock.frame.data.sql.tables.RenderPassesTable
import com.google.sherlock.frame.data.sql.tables.SecondaryCommandBufferExecutionsTable
import com.google.sherlock.frame.data.sql.tables.ShaderModulesTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicBlendConstantsTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicDepthBiasTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicDepthBoundsTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicLineWidthsTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicScissorsTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicStencilCompareMasksBackTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicStencilCompareMasksFrontTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicStencilReferencesBackTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicStencilReferencesFrontTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicStencilWriteMasksBackTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicStencilWriteMasksFrontTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicViewportsTable
import com.google.sherlock.frame.data.sql.tables.StateIndexBufferBindingsTable
import com.google.sherlock.frame.data.sql.tables.StateInstanceEntriesTable
import com.google.sherlock.frame.data.sql.tables.StatePipelineBindingsTable
import com.google.sherlock.frame.data.sql.tables.StateVertexBufferBindingsTable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.jetbrains.exposed.v1.core.alias
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.greaterEq
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.core.leftJoin
import org.jetbrains.exposed.v1.core.lessEq
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.andWhere
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.selectAll
import org.jetbrains.exposed.v1.jdbc.transactions.transaction

/**
 * A [DrawStateDataSource] that fetches data from a SQL database via Exposed.
 **/
data class SqlDrawStateDataSource(private val database: Database) : DrawStateDataSource {

  /**
   * The flow is cold: every query runs again on each collection, each in its own transaction, and
   * at most one DrawState is emitted. A DrawStateException, or an exception from any single()
   * lookup below, ends the flow with that exception instead of emitting.
   */
  override fun fetchDrawState(traceId: Int, drawCallIndex: Int): Flow<DrawState?> = flow {
    // singleOrNull yields null both when no draw matches the trace and index and when more than
    // one does, so either case ends here with DrawStateException.
    val instanceRecord = fetchDrawInstanceRecord(traceId, drawCallIndex) ?: throw DrawStateException(
      "A call was issued for a pipeline by the name $traceId with no context"
    )

    // Checks that the row found carries the requested draw call index before any state is read for
    // it.
    if (instanceRecord.drawCallId != drawCallIndex) {
      // The message carries both the requested index and the whole record, so the mismatch can be
      // read from the exception alone.
      throw DrawStateException("$drawCallIndex was requested but $instanceRecord has a mismatched index")
    }

    // The bound pipeline is looked up by the draw's state id. Its traceId and pipelineId, not the
    // arguments of fetchDrawState, are what the built pipeline is then read by.
    val boundPipeline = fetchBoundPipelineInstances(instanceRecord.stateId)
      ?: throw DrawStateException("$instanceRecord does not have a bound Pipeline instance")

    // Unbound pipelines are a validation error
    val builtPipeline = fetchPipelineRecord(boundPipeline.traceId, boundPipeline.pipelineId)
      ?: throw DrawStateException("No pipeline bound for $instanceRecord")

    // An empty result becomes null here and is replaced by an empty array when DrawState is built,
    // so DrawState always receives a non-null array.
    val vertexBufferBindings =
      fetchVertexBindings(instanceRecord.stateId).ifEmpty { null }
    // The index binding is optional, and a null result passes straight into DrawState.
    val indexBufferBinding = fetchIndexBinding(instanceRecord.stateId)
    // Shader stages and push constants are both reached through the state's pipeline binding row,
    // found by stateId, rather than through builtPipeline.
    val shaderStages = fetchShaderStages(instanceRecord)
    // The query inside fetchPushConstants always assigns an array, possibly empty, so the ?:
    // emptyArray() below only satisfies the nullable type.
    val pushConstants = fetchPushConstants(instanceRecord)
    // Throws unless exactly one render pass instance in this draw's command buffer instance has a
    // command range that contains the draw call index. Its framebuffer id is what fetchImages
    // reads.
    val renderPassAndFramebuffer = fetchRenderPassAndFramebuffer(instanceRecord)

    // Viewport and scissor arrays follow the same empty-to-null-to-empty path as the vertex
    // bindings, and both helpers throw when the stored indices do not fill 0 until the row count.
    val dynamicViewports = fetchDynamicViewports(instanceRecord.stateId).ifEmpty { null }
    val dynamicScissors = fetchDynamicScissors(instanceRecord.stateId).ifEmpty { null }
    // Each of these dynamic-state lookups uses single(). A state that is missing a row in any of
    // these tables, or has two, throws, and no DrawState is emitted.
    val dynamicLineWidth = fetchDynamicLineWidth(instanceRecord.stateId)
    val dynamicDepthBias = fetchDynamicDepthBias(instanceRecord.stateId)
    val dynamicBlendConstants = fetchDynamicBlendConstants(instanceRecord.stateId)
    val dynamicDepthBounds = fetchDynamicDepthBounds(instanceRecord.stateId)
    // Each stencil lookup reads a front table and a back table, and both need exactly one row for
    // this state.
    val dynamicStencilCompareMask = fetchDynamicStencilCompareMask(instanceRecord.stateId)
    val dynamicWriteMask = fetchDynamicStencilWriteMask(instanceRecord.stateId)
    val dynamicStencilReference = fetchDynamicStencilReference(instanceRecord.stateId)

    // Secondary executions are found by the draw's command buffer instance, not by its state. An
    // instance that executed no secondary buffers gives an empty map.
    val secondaryCommandBufferExecutions = fetchSecondaryExecution(instanceRecord.commandBufferInstanceId)
    // Reads the attachments of the framebuffer returned above and places them by attachment index.
    val images = fetchImages(renderPassAndFramebuffer)

    // traceId and drawCallIndex come from the arguments. The record was filtered on the trace by
    // its query and checked against the index above, so they match the stored row.
    val drawState = DrawState(
      traceId = traceId,
      drawCallIndex = drawCallIndex,
      commandBuffer = instanceRecord.commandBuffer,
      renderPass = renderPassAndFramebuffer.renderPass,
      framebufferImages = images,
      builtPipeline = builtPipeline,
      shaderStages = shaderStages,
      pushConstants = pushConstants ?: emptyArray(),
      vertexBufferBindings = vertexBufferBindings ?: emptyArray(),
      indexBufferBinding = indexBufferBinding,
      dynamicViewports = dynamicViewports ?: emptyArray(),
      dynamicScissors = dynamicScissors ?: emptyArray(),
      dynamicLineWidth = dynamicLineWidth,
      dynamicDepthBias = dynamicDepthBias,
      dynamicBlendConstants = dynamicBlendConstants,
      dynamicDepthBounds = dynamicDepthBounds,
      dynamicStencilCompareMask = dynamicStencilCompareMask,
      dynamicStencilWriteMask = dynamicWriteMask,
      dynamicStencilReference = dynamicStencilReference,
      secondaryExecutions = secondaryCommandBufferExecutions,
    )

    // Emission happens only after every lookup has succeeded, so a collector never receives a
    // partly built DrawState.
    emit(drawState)
  }

  /**
   * Pairs the vkCmdExecuteCommands value with the secondary command buffer's handle.
   */
  private fun SecondaryExecutionInfo.toExecution(
    secondaryCommandBufferHandle: Long
  ): DrawState.SecondaryCommandBufferExecution {
    // The execution value goes first and the command buffer handle second, matching the
    // constructor's parameter order.
    return DrawState.SecondaryCommandBufferExecution(
      vkCmdExecuteCommands,
      secondaryCommandBufferHandle
    )
  }

  /**
   * Looks up the draw by trace and draw call index. The draw's command buffer instance is joined
   * to its command buffer so that the trace id can be filtered on.
   */
  private fun fetchDrawInstanceRecord(
    traceId: Int,
    drawCallIndex: Int
  ): DrawInstanceRecord? {
    // Two inner joins link the draw to its command buffer instance and that instance to its
    // command buffer. A draw missing either linked row is never returned, which ends
    // fetchDrawState with DrawStateException.
    return transaction(db = database) {
      // buffersTable is the same object as CommandBuffersTable, so columns read below through
      // CommandBuffersTable refer to the joined table.
      val buffersTable = CommandBuffersTable

      DrawInstancesTable.innerJoin(
        CommandBufferInstancesTable,
        { DrawInstancesTable.commandBufferInstance },
        { CommandBufferInstancesTable.instanceId }
      )
        .innerJoin(
          buffersTable,
          { CommandBufferInstancesTable.commandBuffer },
          { CommandBuffersTable.bufferId }
        )
        .selectAll()
        .where { (DrawInstancesTable.commandBufferInstance eq CommandBufferInstancesTable.instanceId) }
        .andWhere { (CommandBufferInstancesTable.commandBuffer eq CommandBuffersTable.bufferId) }
        .andWhere { CommandBuffersTable.traceId eq traceId }
        .andWhere { DrawInstancesTable.drawCallId eq drawCallIndex }
        .singleOrNull()?.let { result ->

          DrawInstanceRecord(
            stateId = result[DrawInstancesTable.stateId],
            traceId = result[CommandBuffersTable.traceId],
            drawCallId = result[DrawInstancesTable.drawCallId],
            commandBufferInstanceId = result[CommandBufferInstancesTable.instanceId],
            commandBuffer = result[CommandBufferInstancesTable.commandBuffer]
          )
        }
    }
  }

  /**
   * Returns the id of a render pass instance in the given trace whose first and last command ids
   * enclose drawCallId, or null when none does.
   */
  private fun fetchRenderPassInstanceId(
    traceId: Int,
    drawCallId: Int
  ): Long? = transaction(database) {
    // Both command bounds are inclusive, so an instance covering commands 10 to 20 matches
    // drawCallId 10 and 20. limit(1) keeps at most one row, so singleOrNull returns null only when
    // no range contains the draw. When ranges overlap, the database decides which one comes back.
    return@transaction RenderPassInstancesTable
      .innerJoin(
        CommandBufferInstancesTable,
        { RenderPassInstancesTable.commandBufferInstance },
        { CommandBufferInstancesTable.instanceId }
      )
      .innerJoin(CommandBuffersTable)
      .select(RenderPassInstancesTable.instanceId)
      .where { (RenderPassInstancesTable.commandBufferInstance eq CommandBufferInstancesTable.instanceId) }
      .andWhere { (CommandBufferInstancesTable.commandBuffer eq CommandBuffersTable.bufferId) }
      .andWhere { CommandBuffersTable.traceId eq traceId }
      .andWhere { RenderPassInstancesTable.firstCommandId lessEq drawCallId }
      .andWhere { RenderPassInstancesTable.lastCommandId greaterEq drawCallId }
      .limit(1)
      .singleOrNull()
      ?.run {
        return@run this[RenderPassInstancesTable.instanceId]
      }
  }

  /**
   * Maps each vkCmdExecuteCommand value recorded for the parent instance to the execution built
   * from it. associate keeps the later row when two rows share a value, so only one execution
   * survives per key.
   */
  private fun fetchSecondaryExecution(commandBufferInstanceId: Long): Map<Int, DrawState.SecondaryCommandBufferExecution> {
    return transaction(database) {
      // CommandBufferInstancesTable is joined twice, once as the parent and once as the secondary
      // buffer, so each use needs its own alias. Columns must be read through the alias, as in
      // secondaryBufferTable[...], to tell the two apart. The parent_buffer alias lets
      // CommandBuffersTable join on the parent's command buffer.
      val parentBufferTable = CommandBufferInstancesTable.alias("parent")
      val secondaryBufferTable = CommandBufferInstancesTable.alias("secondary")
      val parentBufferObjTable = CommandBuffersTable.alias("parent_buffer")

      // Only the parent alias is filtered on. The secondary alias supplies the handle column, and
      // the parent_buffer join requires the parent's command buffer row to exist, so executions
      // without it are left out.
      return@transaction SecondaryCommandBufferExecutionsTable
        .innerJoin(
          parentBufferTable,
          { SecondaryCommandBufferExecutionsTable.parentCommandBufferInstance },
          { parentBufferTable[CommandBufferInstancesTable.instanceId] }
        )
        .innerJoin(
          secondaryBufferTable,
          { SecondaryCommandBufferExecutionsTable.secondaryCommandBufferInstance },
          { secondaryBufferTable[CommandBufferInstancesTable.instanceId] }
        )
        .innerJoin(
          parentBufferObjTable,
          { parentBufferTable[CommandBufferInstancesTable.commandBuffer] },
          { parentBufferObjTable[CommandBuffersTable.bufferId] }
        )
        .select(
          SecondaryCommandBufferExecutionsTable.vkCmdExecuteCommand,
          secondaryBufferTable[CommandBufferInstancesTable.commandBuffer],
        )
        .where { parentBufferTable[CommandBufferInstancesTable.instanceId] eq commandBufferInstanceId }

        .mapNotNull {
          // The handle is the raw id value of the secondary instance's command buffer, not the id
          // of the secondary instance itself.
          Pair(
            it[SecondaryCommandBufferExecutionsTable.vkCmdExecuteCommand],
            it[secondaryBufferTable[CommandBufferInstancesTable.commandBuffer]].value
          )
        }
        .associate { (execution, handle) ->
          Pair(execution, SecondaryExecutionInfo(execution).toExecution(handle))
        }
    }
  }

  /**
   * single() throws when the state has no pipeline binding or has more than one. This function
   * therefore returns a record or throws; it does not return null.
   */
  private fun fetchBoundPipelineInstances(stateId: Long): BoundPipelineInstance? {
    return transaction(database) {
      return@transaction StateInstanceEntriesTable
        .innerJoin(
          StatePipelineBindingsTable,
          { StateInstanceEntriesTable.stateId },
          { StatePipelineBindingsTable.stateId }
        )
        .innerJoin(
          PipelinesTable,
          { StatePipelineBindingsTable.pipeline },
          { PipelinesTable.pipelineId }
        )
        .select(PipelinesTable.traceId, PipelinesTable.pipelineId, StatePipelineBindingsTable.bindPoint)
        .where { (StateInstanceEntriesTable.stateId eq StatePipelineBindingsTable.stateId) }
        .andWhere { StatePipelineBindingsTable.pipeline eq PipelinesTable.pipelineId }
        .andWhere { StateInstanceEntriesTable.stateId eq stateId }
        .single()
        .run {
          // These values are passed on by fetchDrawState to fetchPipelineRecord, which loads the
          // built pipeline.
          BoundPipelineInstance(
            traceId = this[PipelinesTable.traceId],
            pipelineId = this[PipelinesTable.pipelineId],
            bindPoint = this[StatePipelineBindingsTable.bindPoint]
          )
        }
    }
  }

  /**
   * Returns the vertex buffer bindings for one state, ordered by firstBinding. Returns an empty
   * array when the state has none.
   */
  private fun fetchVertexBindings(stateId: Long): Array<VertexBufferBinding> {
    // Each binding must also join a BuffersTable row for its buffer, so bindings to buffers absent
    // from that table are left out of the result.
    return transaction(database) {
      return@transaction StateInstanceEntriesTable
        .innerJoin(
          StateVertexBufferBindingsTable,
          { StateInstanceEntriesTable.stateId },
          { StateVertexBufferBindingsTable.stateId }
        )
        .innerJoin(
          BuffersTable,
          { StateVertexBufferBindingsTable.buffer },
          { BuffersTable.bufferId }
        )
        .select(
          StateInstanceEntriesTable.stateId, StateVertexBufferBindingsTable.buffer,
          StateVertexBufferBindingsTable.firstBinding, StateVertexBufferBindingsTable.bindingCount,
          StateVertexBufferBindingsTable.bufferOffsets, StateVertexBufferBindingsTable.bufferSizes,
        )
        .where { StateInstanceEntriesTable.stateId eq StateVertexBufferBindingsTable.stateId }
        .andWhere { StateVertexBufferBindingsTable.buffer eq BuffersTable.bufferId }
        .andWhere { StateInstanceEntriesTable.stateId eq stateId }
        .toList().run {
          // Slots are placed by each row's firstBinding, not by row order, and the array has
          // one slot per binding index up to the highest firstBinding. Unused slots are dropped,
          // so the result holds the bindings in firstBinding order.
          Array<VertexBufferBinding?>((this.maxOfOrNull { it[StateVertexBufferBindingsTable.firstBinding] } ?: -1) + 1) { null }.apply {
            // map is used only to write each binding into its slot, and its returned list is
            // discarded.
            this@run.map { row ->
              val binding = VertexBufferBinding(
                bindId = row[StateVertexBufferBindingsTable.buffer].value,
                indices = (0 until row[StateVertexBufferBindingsTable.bindingCount]).toList(),
                bufferOffsets = row[StateVertexBufferBindingsTable.bufferOffsets].toList(),
                bufferSizes = row[StateVertexBufferBindingsTable.bufferSizes].toList()
              )

              // Example: rows with firstBinding 0 and 2 make an array of size 3, slot 1 stays null
              // and is filtered out, leaving two bindings. Two rows with the same firstBinding
              // keep only the one written last. indices always counts from zero, so a bindingCount
              // of 3 gives [0, 1, 2] whatever the firstBinding.
              this[row[StateVertexBufferBindingsTable.firstBinding]] = binding
            }
          }
        }.filterNotNull().toTypedArray()
    }
  }

  /**
   * Returns null when the state has no index buffer binding. More than one matching row also gives
   * null, since singleOrNull does not pick between them.
   */
  private fun fetchIndexBinding(stateId: Long): IndexBufferBinding? {
    // The join to BuffersTable means a binding whose buffer has no BuffersTable row counts as no
    // binding and also gives null.
    return transaction(database) {
      return@transaction StateInstanceEntriesTable
        .innerJoin(
          StateIndexBufferBindingsTable,
          { StateInstanceEntriesTable.stateId },
          { StateIndexBufferBindingsTable.stateId }
        )
        .innerJoin(
          BuffersTable,
          { StateIndexBufferBindingsTable.buffer },
          { BuffersTable.bufferId }
        )
        .select(
          StateInstanceEntriesTable.stateId, StateIndexBufferBindingsTable.buffer,
          StateIndexBufferBindingsTable.indexType, StateIndexBufferBindingsTable.bufferOffset,
          StateIndexBufferBindingsTable.bufferSize,
        )
        .where { StateInstanceEntriesTable.stateId eq StateIndexBufferBindingsTable.stateId }
        .andWhere { StateIndexBufferBindingsTable.buffer eq BuffersTable.bufferId }
        .andWhere { StateInstanceEntriesTable.stateId eq stateId }
        .singleOrNull()
        ?.run {
          // The stored integer index type is converted by VkIndexType.fromValue, and bufferHandle
          // is the raw id value of the bound buffer.
          IndexBufferBinding(
            bufferHandle = this[StateIndexBufferBindingsTable.buffer].value,
            indexType = VkIndexType.fromValue(this[StateIndexBufferBindingsTable.indexType]),
            bufferOffset = this[StateIndexBufferBindingsTable.bufferOffset],
            bufferSize = this[StateIndexBufferBindingsTable.bufferSize],
          )
        }
    }
  }

  /**
   * Returns each stage of the pipeline bound to the state, with its stage flags, entry point,
   * module handle and module body.
   */
  private fun fetchShaderStages(instanceRecord: DrawInstanceRecord): List<PipelineStageWithShaderModule> {
    return transaction(database) {
      // The size of a pipeline's stages is not known in advance
      lateinit var stages: List<PipelineStageWithShaderModule>

      // The extra condition that shaderModule equals moduleId rejects rows where the left join
      // found no module, since a null moduleId never compares equal. Stages without a stored
      // module are left out of the result.
      PipelineStagesTable
        .leftJoin(
          ShaderModulesTable,
          { PipelineStagesTable.shaderModule },
          { ShaderModulesTable.moduleId }
        )
        .innerJoin(
          StatePipelineBindingsTable,
          { PipelineStagesTable.pipeline },
          { StatePipelineBindingsTable.pipeline }
        )
        .selectAll()
        .where { StatePipelineBindingsTable.stateId eq instanceRecord.stateId }
        .andWhere { PipelineStagesTable.shaderModule eq ShaderModulesTable.moduleId }
        .also { stages = it.map { row ->
          PipelineStageWithShaderModule(
            stage = row[PipelineStagesTable.stage],
            stageBitFlags = row[PipelineStagesTable.stageBitFlags],
            shaderModuleHandle = row[PipelineStagesTable.shaderModule].value,
            entryPoint = row[PipelineStagesTable.entryPoint],
            shaderSource = row[ShaderModulesTable.body]
          )
        } }

      // stages is always assigned inside also before this line, so reading the lateinit value does
      // not throw.
      return@transaction stages
    }
  }

  /**
   * Returns one PushConstant per push constant range of the bound pipeline's layout. Example: a
   * layout with two ranges gives an array of two, and a layout with none gives an empty array. The
   * inferred return type is nullable because of the var below.
   */
  private fun fetchPushConstants(instanceRecord: DrawInstanceRecord) = transaction(database) {
    var pushConstants: Array<PushConstant>?

    PipelinesTable
      .innerJoin(
        PipelinePushConstantRangesTable,
        { PipelinesTable.pipelineLayout },
        { PipelinePushConstantRangesTable.pipelineLayout }
      )
      .innerJoin(
        StatePipelineBindingsTable,
        { PipelinesTable.pipelineId },
        { StatePipelineBindingsTable.pipeline }
      )
      .selectAll()
      .where { StatePipelineBindingsTable.stateId eq instanceRecord.stateId }
      .andWhere { PipelinesTable.pipelineLayout eq PipelinePushConstantRangesTable.pipelineLayout }
      .also { pushConstants = it.map { row ->
        PushConstant(
          stageBitFlags = row[PipelinePushConstantRangesTable.stageBitFlags],
          offset = row[PipelinePushConstantRangesTable.offset],
          size = row[PipelinePushConstantRangesTable.size],
          // TODO: Dump push constant value blob when subsystem is available
        )
      }.toTypedArray() }

    pushConstants
  }

  /**
   * single() requires exactly one render pass instance row joined to its render pass and
   * framebuffer; zero or several rows throw.
   */
  private fun fetchRenderPassAndFramebuffer(instanceRecord: DrawInstanceRecord) = transaction(database) {
    // If a Framebuffer is used in a CommandBuffer then a RenderPass will always be bound via vkCmdBeginRenderPass
    val renderPassAndFramebuffer = RenderPassInstancesTable
      .innerJoin(
        RenderPassesTable,
        { RenderPassInstancesTable.renderPass },
        { RenderPassesTable.passId }
      )
      .innerJoin(
        FramebuffersTable,
        { RenderPassInstancesTable.framebuffer },
        { FramebuffersTable.framebufferId }
      )
      .selectAll()
      .where { (RenderPassInstancesTable.commandBufferInstance eq instanceRecord.commandBufferInstanceId) }
      .andWhere { (RenderPassInstancesTable.renderPass eq RenderPassesTable.passId) }
      .andWhere { RenderPassInstancesTable.firstCommandId lessEq instanceRecord.drawCallId }
      .andWhere { RenderPassInstancesTable.lastCommandId greaterEq instanceRecord.drawCallId }
      .single()

    // Unlike fetchRenderPassInstanceId, the lookup is scoped to the draw's own command buffer
    // instance rather than the whole trace. renderPass is read from the instance row's column, and
    // framebuffer from the joined FramebuffersTable row's id, which fetchImages filters
    // attachments on.
    RenderPassAndFramebuffer(
      renderPass = renderPassAndFramebuffer[RenderPassInstancesTable.renderPass],
      framebuffer = renderPassAndFramebuffer[FramebuffersTable.framebufferId]
    )
  }

  /**
   * Returns the dynamic viewports stored for one state, each placed at its stored index. A state
   * with none gives an empty array, which fetchDrawState turns into null and back.
   */
  private fun fetchDynamicViewports(stateId: Long): Array<ViewportInstance> {
    return transaction(database) {
      return@transaction StateInstanceEntriesTable
        .innerJoin(
          StateDynamicViewportsTable,
          { StateInstanceEntriesTable.stateId },
          { StateDynamicViewportsTable.stateId }
        )
        .select(StateInstanceEntriesTable.stateId, StateDynamicViewportsTable.viewport)
        .where { StateInstanceEntriesTable.stateId eq StateDynamicViewportsTable.stateId }
        .andWhere { StateInstanceEntriesTable.stateId eq stateId }
        .toList().run {
          // Viewports are placed by their stored index into an array sized by the row count, so
          // the indices must be exactly 0 until count. Indices 0 and 1 across two rows fill the
          // array. A lone row with index 1 throws ArrayIndexOutOfBoundsException, and a repeated
          // index leaves a null that makes requireNoNulls throw.
          Array<ViewportInstance?>(this.size) { null }.apply {
            // map runs only for its side effect of filling the array, and its result is discarded.
            this@run.map { row ->
              val binding = row[StateDynamicViewportsTable.viewport]

              this[binding.index] = ViewportInstance(
                minDepth = binding.minDepth,
                maxDepth = binding.maxDepth,
                x = binding.x,
                y = binding.y,
                width = binding.width,
                height = binding.height
              )
            }
          }
        }.requireNoNulls()
    }
  }

  /**
   * Returns the dynamic scissors stored for one state, placed at their stored indices. A state
   * with none gives an empty array.
   */
  private fun fetchDynamicScissors(stateId: Long): Array<ScissorInstance> {
    return transaction(database) {
      return@transaction StateInstanceEntriesTable
        .innerJoin(
          StateDynamicScissorsTable,
          { StateInstanceEntriesTable.stateId },
          { StateDynamicScissorsTable.stateId }
        )
        .select(StateInstanceEntriesTable.stateId, StateDynamicScissorsTable.scissor)
        .where { StateInstanceEntriesTable.stateId eq StateDynamicScissorsTable.stateId }
        .andWhere { StateInstanceEntriesTable.stateId eq stateId }
        .toList().run {
          // Scissors follow the same placement rule as viewports. Their indices must cover 0 until
          // the row count with no repeats or gaps, or either the write or requireNoNulls throws.
          Array<ScissorInstance?>(this.size) { null }.apply {
            // As with viewports, map only fills the array slots, and its result list is unused.
            this@run.map { row ->
              val binding = row[StateDynamicScissorsTable.scissor]

              this[binding.index] = ScissorInstance(
                x = binding.x,
                y = binding.y,
                width = binding.width,
                height = binding.height
              )
            }
          }
        }.requireNoNulls()
    }
  }

  /**
   * The line width comes from the one row for this state, and single() throws if the state has
   * none or several.
   */
  private fun fetchDynamicLineWidth(stateId: Long): Float {
    return transaction(database) {
      return@transaction StateInstanceEntriesTable
        .innerJoin(
          StateDynamicLineWidthsTable,
          { StateInstanceEntriesTable.stateId },
          { StateDynamicLineWidthsTable.stateId }
        )
        .select(StateInstanceEntriesTable.stateId, StateDynamicLineWidthsTable.lineWidth)
        .where { StateInstanceEntriesTable.stateId eq StateDynamicLineWidthsTable.stateId }
        .andWhere { StateInstanceEntriesTable.stateId eq stateId }
        .single()
        .run {
          this[StateDynamicLineWidthsTable.lineWidth]
        }
    }
  }

  /**
   * Returns the stored depth bias object as read from the state's single row. Zero or several rows
   * make single() throw.
   */
  private fun fetchDynamicDepthBias(stateId: Long): DepthBiasInstance {
    return transaction(database) {
      return@transaction StateInstanceEntriesTable
        .innerJoin(
          StateDynamicDepthBiasTable,
          { StateInstanceEntriesTable.stateId },
          { StateDynamicDepthBiasTable.stateId }
        )
        .select(StateInstanceEntriesTable.stateId, StateDynamicDepthBiasTable.depthBias)
        .where { StateInstanceEntriesTable.stateId eq StateDynamicDepthBiasTable.stateId }
        .andWhere { StateInstanceEntriesTable.stateId eq stateId }
        .single()
        .run {
          return@run this[StateDynamicDepthBiasTable.depthBias]
        }
    }
  }

  /**
   * Returns the stored blend constants array from the state's single row. A state without exactly
   * one row throws from single().
   */
  private fun fetchDynamicBlendConstants(stateId: Long): Array<Float> {
    return transaction(database) {
      return@transaction StateInstanceEntriesTable
        .innerJoin(
          StateDynamicBlendConstantsTable,
          { StateInstanceEntriesTable.stateId },
          { StateDynamicBlendConstantsTable.stateId }
        )
        .select(StateInstanceEntriesTable.stateId, StateDynamicBlendConstantsTable.blendConstants)
        .where { StateInstanceEntriesTable.stateId eq StateDynamicBlendConstantsTable.stateId }
        .andWhere { StateInstanceEntriesTable.stateId eq stateId }
        .single()
        .run {
          return@run this[StateDynamicBlendConstantsTable.blendConstants]
        }
    }
  }

  /**
   * Both depth bounds come from the same single row, selected with all its columns. Zero or
   * several rows throw.
   */
  private fun fetchDynamicDepthBounds(stateId: Long): DepthBoundsInstance {
    return transaction(database) {
      return@transaction StateInstanceEntriesTable
        .innerJoin(
          StateDynamicDepthBoundsTable,
          { StateInstanceEntriesTable.stateId },
          { StateDynamicDepthBoundsTable.stateId }
        )
        .selectAll()
        .where { StateInstanceEntriesTable.stateId eq StateDynamicDepthBoundsTable.stateId }
        .andWhere { StateInstanceEntriesTable.stateId eq stateId }
        .single()
        .run {
          return@run DepthBoundsInstance(
            minDepthBounds = this[StateDynamicDepthBoundsTable.minDepthBounds],
            maxDepthBounds = this[StateDynamicDepthBoundsTable.maxDepthBounds]
          )
        }
    }
  }

  /**
   * The front and back compare masks come from separate tables, and each table is queried once for
   * this state. If either table lacks exactly one row, single() throws and no StencilFaceInstance
   * is built.
   */
  private fun fetchDynamicStencilCompareMask(stateId: Long): StencilFaceInstance {
    return transaction(database) {
      // front and back start as null and are set inside also. single() either returns a value or
      // throws, so both hold a value by the time the !! below runs. The same holds in the
      // write-mask and reference lookups.
      var front: Int? = null
      var back: Int? = null

      // also runs single() at once and stores its value, so the front query has completed before
      // the back query starts.
      StateInstanceEntriesTable
        .innerJoin(
          StateDynamicStencilCompareMasksFrontTable,
          { StateInstanceEntriesTable.stateId },
          { StateDynamicStencilCompareMasksFrontTable.stateId }
        )
        .select(StateInstanceEntriesTable.stateId, StateDynamicStencilCompareMasksFrontTable.compareMask)
        .where { StateInstanceEntriesTable.stateId eq StateDynamicStencilCompareMasksFrontTable.stateId }
        .andWhere { StateInstanceEntriesTable.stateId eq stateId }
        .also { front = it.single().run { return@run this[StateDynamicStencilCompareMasksFrontTable.compareMask] } }

      StateInstanceEntriesTable
        .innerJoin(
          StateDynamicStencilCompareMasksBackTable,
          { StateInstanceEntriesTable.stateId },
          { StateDynamicStencilCompareMasksBackTable.stateId }
        )
        .select(StateInstanceEntriesTable.stateId, StateDynamicStencilCompareMasksBackTable.compareMask)
        .where { StateInstanceEntriesTable.stateId eq StateDynamicStencilCompareMasksBackTable.stateId }
        .andWhere { StateInstanceEntriesTable.stateId eq stateId }
        .also { back = it.single().run { return@run this[StateDynamicStencilCompareMasksBackTable.compareMask] } }

      // Both values were set by the single() calls above, so neither !! can see null here.
      return@transaction StencilFaceInstance(
        front = front!!,
        back = back!!
      )
    }
  }

  /**
   * Uses the same two-table pattern as the compare mask, reading the front and back write masks.
   * Either table lacking exactly one row for the state throws.
   */
  private fun fetchDynamicStencilWriteMask(stateId: Long): StencilFaceInstance {
    return transaction(database) {
      var front: Int? = null
      var back: Int? = null

      StateInstanceEntriesTable
        .innerJoin(
          StateDynamicStencilWriteMasksFrontTable,
          { StateInstanceEntriesTable.stateId },
          { StateDynamicStencilWriteMasksFrontTable.stateId }
        )
        .select(StateInstanceEntriesTable.stateId, StateDynamicStencilWriteMasksFrontTable.writeMask)
        .where { StateInstanceEntriesTable.stateId eq StateDynamicStencilWriteMasksFrontTable.stateId }
        .andWhere { StateInstanceEntriesTable.stateId eq stateId }
        .also { front = it.single().run { return@run this[StateDynamicStencilWriteMasksFrontTable.writeMask] } }

      StateInstanceEntriesTable
        .innerJoin(
          StateDynamicStencilWriteMasksBackTable,
          { StateInstanceEntriesTable.stateId },
          { StateDynamicStencilWriteMasksBackTable.stateId }
        )
        .select(StateInstanceEntriesTable.stateId, StateDynamicStencilWriteMasksBackTable.writeMask)
        .where { StateInstanceEntriesTable.stateId eq StateDynamicStencilWriteMasksBackTable.stateId }
        .andWhere { StateInstanceEntriesTable.stateId eq stateId }
        .also { back = it.single().run { return@run this[StateDynamicStencilWriteMasksBackTable.writeMask] } }

      return@transaction StencilFaceInstance(
        front = front!!,
        back = back!!
      )
    }
  }

  /**
   * Uses the same two-table pattern for the front and back stencil references, with the same
   * exactly-one-row rule for each table.
   */
  private fun fetchDynamicStencilReference(stateId: Long): StencilFaceInstance {
    return transaction(database) {
      var front: Int? = null
      var back: Int? = null

      StateInstanceEntriesTable
        .innerJoin(
          StateDynamicStencilReferencesFrontTable,
          { StateInstanceEntriesTable.stateId },
          { StateDynamicStencilReferencesFrontTable.stateId }
        )
        .select(StateInstanceEntriesTable.stateId, StateDynamicStencilReferencesFrontTable.reference)
        .where { StateInstanceEntriesTable.stateId eq StateDynamicStencilReferencesFrontTable.stateId }
        .andWhere { StateInstanceEntriesTable.stateId eq stateId }
        .also { front = it.single().run { return@run this[StateDynamicStencilReferencesFrontTable.reference] } }

      StateInstanceEntriesTable
        .innerJoin(
          StateDynamicStencilReferencesBackTable,
          { StateInstanceEntriesTable.stateId },
          { StateDynamicStencilReferencesBackTable.stateId }
        )
        .select(StateInstanceEntriesTable.stateId, StateDynamicStencilReferencesBackTable.reference)
        .where { StateInstanceEntriesTable.stateId eq StateDynamicStencilReferencesBackTable.stateId }
        .andWhere { StateInstanceEntriesTable.stateId eq stateId }
        .also { back = it.single().run { return@run this[StateDynamicStencilReferencesBackTable.reference] } }

      return@transaction StencilFaceInstance(
        front = front!!,
        back = back!!
      )
    }
  }

  /**
   * Reads the image views attached to the framebuffer, with their size and thumbnail, and returns
   * them ordered by attachment index.
   */
  private fun fetchImages(renderPassAndFramebuffer: RenderPassAndFramebuffer): List<ImageInfo> {
    // All attachment rows for the framebuffer are read in one transaction. Placement by index
    // happens after the transaction has returned.
    val list = transaction(database) {
      return@transaction FramebufferAttachmentsTable
        .innerJoin(
          Image2DViewsTable,
          { FramebufferAttachmentsTable.imageView },
          { Image2DViewsTable.viewId }
        )
        .select(
          FramebufferAttachmentsTable.imageView,
          FramebufferAttachmentsTable.width,
          FramebufferAttachmentsTable.height,
          FramebufferAttachmentsTable.index,
          Image2DViewsTable.base64Thumbnail
        )
        .where { FramebufferAttachmentsTable.imageView eq Image2DViewsTable.viewId }
        .andWhere { FramebufferAttachmentsTable.framebuffer eq renderPassAndFramebuffer.framebuffer }
        .mapNotNull {
          // Each row becomes an image paired with its attachment index, so the index can key the
          // map built below.
          Pair(
            ImageInfo(
              imageView = it[FramebufferAttachmentsTable.imageView],
              base64Thumbnail = it[Image2DViewsTable.base64Thumbnail],
              width = it[FramebufferAttachmentsTable.width],
              height = it[FramebufferAttachmentsTable.height]
            ),
            it[FramebufferAttachmentsTable.index]
          )
        }
    }.associate {
      // Images are keyed by attachment index. If two rows share an index, associate keeps the
      // later one and the earlier image is dropped.
      Pair(
        it.second, it.first
      )
    }

    // Images are placed by their attachment index
    val size = (list.keys.maxOrNull() ?: -1) + 1 // Offset 0

    // Example: attachment indices 0, 1 and 2 give a size of 3 and fill every slot. A framebuffer
    // with no attachments gives a size of 0 and an empty list.
    val images = Array<ImageInfo?>(size) {
      return@Array null
    }

    list.forEach { key, value ->
      images[key] = value
    }

    // requireNoNulls throws IllegalArgumentException if the indices leave a gap, such as indices 0
    // and 2 with no 1. Every slot up to the highest index must therefore be filled.
    return images.toList().requireNoNulls()
  }

  /**
   * Holds the vkCmdExecuteCommand value read from a row until toExecution pairs it with the
   * secondary command buffer's handle.
   */
  private data class SecondaryExecutionInfo(
    val vkCmdExecuteCommands: Int,
  )
}
