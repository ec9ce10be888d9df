package com.google.sherlock.frame.data.draw

import com.google.sherlock.frame.data.sql.tables.FramebuffersTable
import com.google.sherlock.frame.data.sql.tables.RenderPassInstancesTable
import com.google.sherlock.frame.data.sql.tables.RenderPassesTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicBlendConstantsTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicDepthBiasTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicDepthBoundsTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicStencilCompareMasksBackTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicStencilCompareMasksFrontTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicStencilReferencesBackTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicStencilReferencesFrontTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicStencilWriteMasksBackTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicStencilWriteMasksFrontTable
import com.google.sherlock.frame.data.sql.tables.StateInstanceEntriesTable
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.jdbc.select

class SqlDrawStateDataSource(
  private val stateCreateInfoDataSource: StateCreateInfoDataSource
) : DrawStateDataSource {

  /**
   * Returns null when this state instance has no depth-bias entry. Each stored value is narrowed
   * to Float, so extra precision is dropped.
   */
  private fun fetchDynamicDepthBias(stateInstanceId: Int): DynamicState.DepthBias? {
    val table = StateInstanceEntriesTable
      .innerJoin(StateDynamicDepthBiasTable, { entryId }, { entryId })
      .select(
        StateDynamicDepthBiasTable.constantFactor,
        StateDynamicDepthBiasTable.clamp,
        StateDynamicDepthBiasTable.slopeFactor
      )
      .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
      .singleOrNull()
    return table?.let { row ->
      DynamicState.DepthBias(
        constantFactor = row[StateDynamicDepthBiasTable.constantFactor].toFloat(),
        clamp = row[StateDynamicDepthBiasTable.clamp].toFloat(),
        slopeFactor = row[StateDynamicDepthBiasTable.slopeFactor].toFloat()
      )
    }
  }

  /**
   * Returns null when no blend-constant entry exists. All four channels come from one row, so they
   * are present or absent together.
   */
  private fun fetchDynamicBlendConstants(stateInstanceId: Int): DynamicState.BlendConstants? {
    val table = StateInstanceEntriesTable
      .innerJoin(StateDynamicBlendConstantsTable, { entryId }, { entryId })
      .select(
        StateDynamicBlendConstantsTable.blendConstantsR,
        StateDynamicBlendConstantsTable.blendConstantsG,
        StateDynamicBlendConstantsTable.blendConstantsB,
        StateDynamicBlendConstantsTable.blendConstantsA
      )
      .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
      .singleOrNull()
    return table?.let { row ->
      DynamicState.BlendConstants(
        r = row[StateDynamicBlendConstantsTable.blendConstantsR].toFloat(),
        g = row[StateDynamicBlendConstantsTable.blendConstantsG].toFloat(),
        b = row[StateDynamicBlendConstantsTable.blendConstantsB].toFloat(),
        a = row[StateDynamicBlendConstantsTable.blendConstantsA].toFloat()
      )
    }
  }

  /**
   * Returns null when no depth-bounds entry exists. min and max come from one row and are never
   * set independently.
   */
  private fun fetchDynamicDepthBounds(stateInstanceId: Int): DynamicState.DepthBounds? {
    val table = StateInstanceEntriesTable
      .innerJoin(StateDynamicDepthBoundsTable, { entryId }, { entryId })
      .select(
        StateDynamicDepthBoundsTable.minDepthBounds,
        StateDynamicDepthBoundsTable.maxDepthBounds
      )
      .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
      .singleOrNull()
    return table?.let { row ->
      DynamicState.DepthBounds(
        min = row[StateDynamicDepthBoundsTable.minDepthBounds].toFloat(),
        max = row[StateDynamicDepthBoundsTable.maxDepthBounds].toFloat()
      )
    }
  }

  private fun fetchDynamicStencilCompareMask(
    stateInstanceId: Int
  ): DynamicState.StencilCompareMask? {
    // Each face has its own table and its own query. A state instance that sets only the front
    // mask still produces a StencilCompareMask, with a null back mask.
    val frontCompareMask = StateInstanceEntriesTable
      .innerJoin(StateDynamicStencilCompareMasksFrontTable, { entryId }, { entryId })
      .select(StateDynamicStencilCompareMasksFrontTable.frontCompareMask)
      .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
      .singleOrNull()
      ?.get(StateDynamicStencilCompareMasksFrontTable.frontCompareMask)
      ?.toInt()
    val backCompareMask = StateInstanceEntriesTable
      .innerJoin(StateDynamicStencilCompareMasksBackTable, { entryId }, { entryId })
      .select(StateDynamicStencilCompareMasksBackTable.backCompareMask)
      .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
      .singleOrNull()
      ?.get(StateDynamicStencilCompareMasksBackTable.backCompareMask)
      ?.toInt()
    // Front and back are fetched independently, so either side may be null in the result. The
    // whole state is null only when neither face has an entry.
    return if (frontCompareMask == null && backCompareMask == null) return null
    else DynamicState.StencilCompareMask(frontCompareMask, backCompareMask)
  }

  private fun fetchDynamicStencilWriteMask(
    stateInstanceId: Int
  ): DynamicState.StencilWriteMask? {
    // Same front/back scheme as the compare mask. A row missing on one face leaves that face null
    // without dropping the other.
    val frontWriteMask = StateInstanceEntriesTable
      .innerJoin(StateDynamicStencilWriteMasksFrontTable, { entryId }, { entryId })
      .select(StateDynamicStencilWriteMasksFrontTable.frontWriteMask)
      .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
      .singleOrNull()
      ?.get(StateDynamicStencilWriteMasksFrontTable.frontWriteMask)
      ?.toInt()
    val backWriteMask = StateInstanceEntriesTable
      .innerJoin(StateDynamicStencilWriteMasksBackTable, { entryId }, { entryId })
      .select(StateDynamicStencilWriteMasksBackTable.backWriteMask)
      .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
      .singleOrNull()
      ?.get(StateDynamicStencilWriteMasksBackTable.backWriteMask)
      ?.toInt()
    // The inner return null exits the function directly, and the else branch is reached only when
    // at least one face is present.
    return if (frontWriteMask == null && backWriteMask == null) return null
    else DynamicState.StencilWriteMask(frontWriteMask, backWriteMask)
  }

  /**
   * Same front/back scheme as the stencil masks. Duplicate rows on one face make only that face
   * null.
   */
  private fun fetchDynamicStencilReference(stateInstanceId: Int): DynamicState.StencilReference? {
    val frontReference = StateInstanceEntriesTable
      .innerJoin(StateDynamicStencilReferencesFrontTable, { entryId }, { entryId })
      .select(StateDynamicStencilReferencesFrontTable.frontReference)
      .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
      .singleOrNull()
      ?.get(StateDynamicStencilReferencesFrontTable.frontReference)
      ?.toInt()
    val backReference = StateInstanceEntriesTable
      .innerJoin(StateDynamicStencilReferencesBackTable, { entryId }, { entryId })
      .select(StateDynamicStencilReferencesBackTable.backReference)
      .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
      .singleOrNull()
      ?.get(StateDynamicStencilReferencesBackTable.backReference)
      ?.toInt()
    return if (frontReference == null && backReference == null) return null
    else DynamicState.StencilReference(frontReference, backReference)
  }

  /**
   * Fetches the render pass and framebuffer for the given render pass instance ID.
   *
   * @param renderPassInstanceId The ID of the render pass instance.
   * @return A [RenderPassAndFramebuffer] containing the render pass and framebuffer.
   */
  private fun fetchRenderPassAndFramebuffer(renderPassInstanceId: Int): RenderPassAndFramebuffer {
    // Both joins are inner, so an instance whose render pass or framebuffer row is missing yields
    // no row, and single() then throws NoSuchElementException. More than one matching row throws
    // IllegalArgumentException.
    val row = RenderPassInstancesTable
      .innerJoin(RenderPassesTable, { renderPass }, { passId })
      .innerJoin(FramebuffersTable, { RenderPassInstancesTable.framebuffer }, { framebufferId })
      .select(
        // Render pass instance table.
        RenderPassInstancesTable.renderPass,
        RenderPassInstancesTable.framebuffer,
        RenderPassInstancesTable.renderX,
        RenderPassInstancesTable.renderY,
        RenderPassInstancesTable.renderWidth,
        RenderPassInstancesTable.renderHeight,

        // Render pass table.
        RenderPassesTable.passHandle,

        // Framebuffer table.
        FramebuffersTable.framebufferHandle,
        FramebuffersTable.width,
        FramebuffersTable.height,
        FramebuffersTable.layers
      )
      .where { RenderPassInstancesTable.instanceId eq renderPassInstanceId }
      .single()

    // Fetch render pass attachments and framebuffer images.
    val renderPassId = checkNotNull(row[RenderPassInstancesTable.renderPass]).toInt()
    // checkNotNull throws IllegalStateException if the instance row has no framebuffer id. The
    // value is read from the instance row, not from the joined framebuffer row.
    val framebufferId = checkNotNull(row[RenderPassInstancesTable.framebuffer]).toInt()
    val renderArea = RenderArea(
      x = row[RenderPassInstancesTable.renderX].toInt(),
      y = row[RenderPassInstancesTable.renderY].toInt(),
      width = row[RenderPassInstancesTable.renderWidth].toInt(),
      height = row[RenderPassInstancesTable.renderHeight].toInt()
    )

    // The render area comes from the render pass instance, not the render pass, so two instances
    // of one pass can differ here.
    val renderPass = RenderPass(
      handle = row[RenderPassesTable.passHandle].toLong(),
      renderArea = renderArea,
      attachments = fetchAttachments(renderPassId)
    )
    // Framebuffer dimensions come from the framebuffer row and may differ from the instance's
    // render area.
    val framebuffer = Framebuffer(
      handle = row[FramebuffersTable.framebufferHandle].toLong(),
      width = row[FramebuffersTable.width].toInt(),
      height = row[FramebuffersTable.height].toInt(),
      layers = row[FramebuffersTable.layers].toInt(),
      attachments = fetchImages(framebufferId)
    )

    return RenderPassAndFramebuffer(
      renderPass = renderPass,
      framebuffer = framebuffer
    )
  }
}
