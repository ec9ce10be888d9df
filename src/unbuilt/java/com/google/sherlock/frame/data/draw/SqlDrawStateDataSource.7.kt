/*
 * Reads a draw's dynamic pipeline state, and its render pass with framebuffer, out of SQL tables
 * through Exposed, turning result rows into DynamicState values and a RenderPassAndFramebuffer.
 * Each dynamic-state fetcher follows one path: join StateInstanceEntriesTable to a per-kind table
 * on stateEntry, filter by state instance, and map the single row if there is one. Stencil state
 * is split over front and back tables, so those fetchers run two such queries and merge the
 * results. The class keeps no fields, so each call queries afresh. The Exposed queries run when
 * their rows are read, so callers must be inside an Exposed transaction.
 */
package com.google.sherlock.frame.data.draw

import androidx.compose.runtime.internal.StabilityInferred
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

@StabilityInferred(0)
class SqlDrawStateDataSource : DrawStateDataSource {

    /**
     * Returns null when the state instance has no depth-bias entry, because the inner join then
     * yields no row.
     */
    private fun fetchDynamicDepthBias(stateInstanceId: Int): DynamicState.DepthBias? {
        // The join links a state instance to its entries, and only entries that also exist in
        // StateDynamicDepthBiasTable survive, so the row count equals the number of depth-bias
        // entries for this instance.
        return StateInstanceEntriesTable.innerJoin(
            StateDynamicDepthBiasTable,
            { StateInstanceEntriesTable.stateEntry },
            { StateDynamicDepthBiasTable.stateEntry },
        ).select(
            StateDynamicDepthBiasTable.constantFactor,
            StateDynamicDepthBiasTable.clamp,
            StateDynamicDepthBiasTable.slopeFactor,
        ).where {
            // singleOrNull gives null for zero rows and also for two or more, so an instance with
            // duplicate depth-bias entries reads as having none rather than failing.
            StateInstanceEntriesTable.stateInstance eq stateInstanceId
        }.singleOrNull()?.let {
            // Constructor arguments are positional, so their order must match
            // DynamicState.DepthBias: constant factor, clamp, slope factor.
            DynamicState.DepthBias(
                it[StateDynamicDepthBiasTable.constantFactor],
                it[StateDynamicDepthBiasTable.clamp],
                it[StateDynamicDepthBiasTable.slopeFactor],
            )
        }
    }

    /**
     * Same join-filter-single pattern as fetchDynamicDepthBias, applied to the four blend constant
     * channels; toFloat rounds each channel to the nearest float, so a stored 0.1 comes back as
     * 0.1f rather than the exact double.
     */
    private fun fetchDynamicBlendConstants(stateInstanceId: Int): DynamicState.BlendConstants? {
        return StateInstanceEntriesTable.innerJoin(
            StateDynamicBlendConstantsTable,
            { StateInstanceEntriesTable.stateEntry },
            { StateDynamicBlendConstantsTable.stateEntry },
        ).select(
            StateDynamicBlendConstantsTable.blendConstantsR,
            StateDynamicBlendConstantsTable.blendConstantsG,
            StateDynamicBlendConstantsTable.blendConstantsB,
            StateDynamicBlendConstantsTable.blendConstantsA,
        ).where {
            StateInstanceEntriesTable.stateInstance eq stateInstanceId
        }.singleOrNull()?.let {
            // Stored as doubles, exposed as floats.
            DynamicState.BlendConstants(
                it[StateDynamicBlendConstantsTable.blendConstantsR].toFloat(),
                it[StateDynamicBlendConstantsTable.blendConstantsG].toFloat(),
                it[StateDynamicBlendConstantsTable.blendConstantsB].toFloat(),
                it[StateDynamicBlendConstantsTable.blendConstantsA].toFloat(),
            )
        }
    }

    /**
     * Same single-row pattern; min and max are passed through positionally exactly as stored, in
     * that order.
     */
    private fun fetchDynamicDepthBounds(stateInstanceId: Int): DynamicState.DepthBounds? {
        return StateInstanceEntriesTable.innerJoin(
            StateDynamicDepthBoundsTable,
            { StateInstanceEntriesTable.stateEntry },
            { StateDynamicDepthBoundsTable.stateEntry },
        ).select(
            StateDynamicDepthBoundsTable.minDepthBounds,
            StateDynamicDepthBoundsTable.maxDepthBounds,
        ).where {
            StateInstanceEntriesTable.stateInstance eq stateInstanceId
        }.singleOrNull()?.let {
            DynamicState.DepthBounds(
                it[StateDynamicDepthBoundsTable.minDepthBounds],
                it[StateDynamicDepthBoundsTable.maxDepthBounds],
            )
        }
    }

    // Front and back faces live in separate tables; either one may be absent.
    private fun fetchDynamicStencilCompareMask(stateInstanceId: Int): DynamicState.StencilCompareMask? {
        // Front value, or null when the front table has no single matching row for this instance.
        val front = StateInstanceEntriesTable.innerJoin(
            StateDynamicStencilCompareMasksFrontTable,
            { StateInstanceEntriesTable.stateEntry },
            { StateDynamicStencilCompareMasksFrontTable.stateEntry },
        ).select(
            StateDynamicStencilCompareMasksFrontTable.frontCompareMask,
        ).where {
            StateInstanceEntriesTable.stateInstance eq stateInstanceId
        }.singleOrNull()?.let {
            it[StateDynamicStencilCompareMasksFrontTable.frontCompareMask]
        }
        // The back value is queried independently, so a missing front row does not stop the back
        // lookup.
        val back = StateInstanceEntriesTable.innerJoin(
            StateDynamicStencilCompareMasksBackTable,
            { StateInstanceEntriesTable.stateEntry },
            { StateDynamicStencilCompareMasksBackTable.stateEntry },
        ).select(
            StateDynamicStencilCompareMasksBackTable.backCompareMask,
        ).where {
            StateInstanceEntriesTable.stateInstance eq stateInstanceId
        }.singleOrNull()?.let {
            it[StateDynamicStencilCompareMasksBackTable.backCompareMask]
        }
        // Null only when both faces are missing; with front 255 and no back row the result is
        // StencilCompareMask(255, null). A stored mask of 0 is still non-null, so it counts as
        // present.
        return if (front == null && back == null) null else DynamicState.StencilCompareMask(front, back)
    }

    /**
     * Mirrors fetchDynamicStencilCompareMask over the write-mask tables: two independent
     * single-row lookups, one per face.
     */
    private fun fetchDynamicStencilWriteMask(stateInstanceId: Int): DynamicState.StencilWriteMask? {
        val front = StateInstanceEntriesTable.innerJoin(
            StateDynamicStencilWriteMasksFrontTable,
            { StateInstanceEntriesTable.stateEntry },
            { StateDynamicStencilWriteMasksFrontTable.stateEntry },
        ).select(
            StateDynamicStencilWriteMasksFrontTable.frontWriteMask,
        ).where {
            StateInstanceEntriesTable.stateInstance eq stateInstanceId
        }.singleOrNull()?.let {
            it[StateDynamicStencilWriteMasksFrontTable.frontWriteMask]
        }
        val back = StateInstanceEntriesTable.innerJoin(
            StateDynamicStencilWriteMasksBackTable,
            { StateInstanceEntriesTable.stateEntry },
            { StateDynamicStencilWriteMasksBackTable.stateEntry },
        ).select(
            StateDynamicStencilWriteMasksBackTable.backWriteMask,
        ).where {
            StateInstanceEntriesTable.stateInstance eq stateInstanceId
        }.singleOrNull()?.let {
            it[StateDynamicStencilWriteMasksBackTable.backWriteMask]
        }
        // Same merge rule: finding either face yields a value whose other face may be null.
        return if (front == null && back == null) null else DynamicState.StencilWriteMask(front, back)
    }

    /**
     * Mirrors the other stencil fetchers for reference values, with the same front/back merge.
     */
    private fun fetchDynamicStencilReference(stateInstanceId: Int): DynamicState.StencilReference? {
        val front = StateInstanceEntriesTable.innerJoin(
            StateDynamicStencilReferencesFrontTable,
            { StateInstanceEntriesTable.stateEntry },
            { StateDynamicStencilReferencesFrontTable.stateEntry },
        ).select(
            StateDynamicStencilReferencesFrontTable.frontReference,
        ).where {
            StateInstanceEntriesTable.stateInstance eq stateInstanceId
        }.singleOrNull()?.let {
            it[StateDynamicStencilReferencesFrontTable.frontReference]
        }
        val back = StateInstanceEntriesTable.innerJoin(
            StateDynamicStencilReferencesBackTable,
            { StateInstanceEntriesTable.stateEntry },
            { StateDynamicStencilReferencesBackTable.stateEntry },
        ).select(
            StateDynamicStencilReferencesBackTable.backReference,
        ).where {
            StateInstanceEntriesTable.stateInstance eq stateInstanceId
        }.singleOrNull()?.let {
            it[StateDynamicStencilReferencesBackTable.backReference]
        }
        return if (front == null && back == null) null else DynamicState.StencilReference(front, back)
    }

    /**
     * Unlike the dynamic-state fetchers, this one has no nullable result: it expects exactly one
     * render pass instance row and throws otherwise.
     */
    private fun fetchRenderPassAndFramebuffer(
        renderPassInstanceId: Int,
    ): RenderPassAndFramebuffer {
        // Both joins are inner, so an instance whose render pass or framebuffer handle has no
        // matching row in RenderPassesTable or FramebuffersTable is dropped, and the lookup then
        // fails.
        return RenderPassInstancesTable.innerJoin(
            RenderPassesTable,
            { RenderPassInstancesTable.renderPass },
            { RenderPassesTable.renderPassHandle },
        ).innerJoin(
            FramebuffersTable,
            { RenderPassInstancesTable.framebuffer },
            { FramebuffersTable.framebufferHandle },
        ).select(
            RenderPassInstancesTable.renderPass,
            RenderPassInstancesTable.framebuffer,
            RenderPassInstancesTable.renderX,
            RenderPassInstancesTable.renderY,
            RenderPassInstancesTable.renderWidth,
            RenderPassInstancesTable.renderHeight,

            RenderPassesTable.passHandle,

            FramebuffersTable.framebufferHandle,
            FramebuffersTable.width,
            FramebuffersTable.height,
            FramebuffersTable.layers,
        ).where {
            // single throws when no row matches and also when more than one does, so a duplicate
            // instanceId is an error here rather than a null.
            RenderPassInstancesTable.instanceId eq renderPassInstanceId
        }.single().let {
            // An inner join never matches a null key, so any row reaching this point has both ids
            // set. checkNotNull narrows the nullable columns for the nested calls below and would
            // throw IllegalStateException otherwise.
            val renderPassId = checkNotNull(it[RenderPassInstancesTable.renderPass])
            val framebufferId = checkNotNull(it[RenderPassInstancesTable.framebuffer])
            // The render area is read from the instance row, not the render pass, so two instances
            // of one pass can carry different areas. Attachments and image views are filled by
            // separate calls keyed on the ids taken from this row.
            RenderPassAndFramebuffer(
                renderPass = RenderPass(
                    passHandle = it[RenderPassesTable.passHandle],
                    renderArea = RenderArea(
                        renderX = it[RenderPassInstancesTable.renderX],
                        renderY = it[RenderPassInstancesTable.renderY],
                        renderWidth = it[RenderPassInstancesTable.renderWidth],
                        renderHeight = it[RenderPassInstancesTable.renderHeight],
                    ),
                    attachments = fetchAttachments(renderPassId),
                ),
                framebuffer = Framebuffer(
                    framebufferHandle = it[FramebuffersTable.framebufferHandle],
                    width = it[FramebuffersTable.width],
                    height = it[FramebuffersTable.height],
                    layers = it[FramebuffersTable.layers],
                    imageViews = fetchImages(framebufferId),
                ),
            )
        }
    }
}
