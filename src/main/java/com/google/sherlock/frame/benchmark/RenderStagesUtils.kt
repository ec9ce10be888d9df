/*
 * Turns Perfetto query results for a capture into render stages, either grouped per frame or
 * flattened, and offers interval helpers over their parts. Both query methods load a bundled SQL
 * script once, run it through the client, await the result and pass the rows to one shared
 * processor. That processor groups rows by frame and classifies each part by its name. It then
 * pairs fragment parts with earlier vertex parts, folds detail parts into the render pass that
 * covers them, and sorts the stages by start time. The merge and bounding helpers work on any
 * stage list, such as one frame's stages.
 */
package com.google.sherlock.frame.benchmark

import com.android.tools.sherlock.common.system.perfetto.query.QueryEngine
import com.android.tools.sherlock.common.system.server.Client
import com.google.gapid.proto.service.path.Path
import com.google.sherlock.common.await
import java.util.Locale

/**
 * RenderStages detection utilities.
 *
 * @see RenderStage
 */
object RenderStagesUtils {
    /**
     * Read from the classpath on first access and then cached; the !! makes a missing resource
     * throw at that first use.
     */
    private val perFrameRenderStagesSql: String by lazy {
        RenderStagesUtils::class.java.getResource("/sql/frame/benchmark/per_frame_render_stages.sql")!!
            .readText()
    }

    /**
     * Loaded the same way as the per-frame script; only the SQL text differs.
     */
    private val allRenderStagesSql: String by lazy {
        RenderStagesUtils::class.java.getResource("/sql/frame/benchmark/all_render_stages.sql")!!
            .readText()
    }

    /**
     * Retrieves all render stages for a capture, grouped by frame.
     */
    suspend fun getPerFrameRenderStages(client: Client, capture: Path.Capture): List<List<RenderStage>> {
        // Suspends until the client's query finishes. The inner lists come out in ascending
        // frame-number order.
        val result = client.perfettoQuery(capture, perFrameRenderStagesSql).await()
        return processRenderStageRows(QueryEngine.Result(result))
    }

    /**
     * Retrieves all render stages for the entire capture.
     */
    suspend fun getAllRenderStages(client: Client, capture: Path.Capture): List<RenderStage> {
        val result = client.perfettoQuery(capture, allRenderStagesSql).await()
        // Flattening keeps frame order, and start order within each frame.
        return processRenderStageRows(QueryEngine.Result(result)).flatten()
    }

    /**
     * Merges overlapping intervals of render stages.
     *
     * @param stages The list of RenderStage objects to process.
     * @return A list of LongRange objects representing the merged intervals in nanoseconds.
     */
    fun mergeIntervals(stages: List<RenderStage>): List<LongRange> {
        // Counting first sizes the list once and exits early when no stage has parts, so
        // allParts[0] below always exists.
        val totalParts = stages.sumOf { it.parts.size }
        if (totalParts == 0) return emptyList()
        val allParts = ArrayList<RenderStagePart>(totalParts)
        for (stage in stages) {
            allParts.addAll(stage.parts)
        }
        if (allParts.size > 1) {
            allParts.sortBy { it.startNs }
        }

        val merged = mutableListOf<LongRange>()
        // Sweeps over parts sorted by start: a part starting at or before the running end extends
        // it, otherwise the run closes. Example: parts 0+10, 5+15 and 30+10 give 0..20 and 30..40;
        // a part starting exactly at 20 would also join the first run.
        var currentStart = allParts[0].startNs
        var currentEnd = allParts[0].startNs + allParts[0].durationNs
        for (i in 1 until allParts.size) {
            val nextPart = allParts[i]
            val nextPartEnd = nextPart.startNs + nextPart.durationNs
            if (nextPart.startNs <= currentEnd) {
                currentEnd = maxOf(currentEnd, nextPartEnd)
            } else {
                merged.add(currentStart..currentEnd)
                currentStart = nextPart.startNs
                currentEnd = nextPartEnd
            }
        }
        // The last open run is never closed inside the loop, so it is added here.
        merged.add(currentStart..currentEnd)
        return merged
    }

    /**
     * Finds the total bounding interval of all render stages in a list.
     * Returns null if the list is empty or contains no parts.
     */
    fun getBoundingInterval(stages: List<RenderStage>): LongRange? {
        // Sentinels: any real part lowers min, so a min still at MAX_VALUE means no parts were
        // seen.
        var min = Long.MAX_VALUE
        var max = Long.MIN_VALUE

        for (stage in stages) {
            for (part in stage.parts) {
                if (part.startNs < min) min = part.startNs
                // The upper bound uses each part's end, so a long part that starts early can still
                // set max.
                val end = part.startNs + part.durationNs
                if (end > max) max = end
            }
        }
        return if (min != Long.MAX_VALUE) min..max else null
    }

    /**
     * Shared row processing logic for render stages.
     */
    private fun processRenderStageRows(queryResult: QueryEngine.Result): List<List<RenderStage>> {
        // Column layout read below: 0 frame number, 1 submission ID, 2 start, 3 part name, 4
        // duration, 5 track ID, 6 render pass ID, 8 render pass name.
        val rowsByFrame = mutableMapOf<Long, MutableList<QueryEngine.Row>>()
        queryResult.stream().forEach { row ->
            val frameNumber = row.getLong(0)
            rowsByFrame.getOrPut(frameNumber) { mutableListOf() }.add(row)
        }

        // Each frame is processed on its own, in ascending frame number.
        return rowsByFrame.entries.sortedBy { it.key }.map { (_, frameRows) ->
            val unpairedVertexStages = mutableListOf<DraftRenderStage>()
            val unpairedFragmentStages = mutableListOf<DraftRenderStage>()
            val finalStages = mutableListOf<DraftRenderStage>()

            for (row in frameRows) {
                // Rows without a submission ID are dropped.
                if (row.isNull(1)) continue

                val renderStagePartString = row.getString(3)
                // A null render pass ID becomes 0, which the pairing below treats as unassigned.
                val renderPassId = if (!row.isNull(6)) row.getLong(6) else 0L

                // The ID matters here: a non-fragment part with ID 0 is classed as unknown, and
                // with any other ID as a vertex part.
                val partCategory = getPartCategory(renderStagePartString, renderPassId)

                if (partCategory == PartCategory.IGNORE) {
                    continue
                }

                val part = RenderStagePart(
                    startNs = row.getLong(2),
                    name = renderStagePartString,
                    durationNs = row.getLong(4),
                    trackId = row.getLong(5)
                )

                val submissionId = row.getLong(1)
                val renderPassName = row.getString(8)
                val newStage = DraftRenderStage(
                    type = when (partCategory) {
                        PartCategory.COMPUTE -> RenderStageType.COMPUTE
                        PartCategory.RENDER_PASS_PART_VERTEX -> RenderStageType.RENDER_PASS
                        PartCategory.RENDER_PASS_PART_FRAGMENT -> RenderStageType.RENDER_PASS
                        PartCategory.RENDER_PASS -> RenderStageType.RENDER_PASS
                        PartCategory.RENDER_PASS_DETAIL -> RenderStageType.RENDER_PASS
                        PartCategory.COPY -> RenderStageType.COPY
                        else -> RenderStageType.UNKNOWN
                    },
                    initialPart = part,
                    submissionId = submissionId,
                    renderPassId = renderPassId,
                    debugName = renderPassName,
                )

                when (partCategory) {
                    PartCategory.RENDER_PASS_PART_VERTEX -> unpairedVertexStages.add(newStage)
                    PartCategory.RENDER_PASS_PART_FRAGMENT -> unpairedFragmentStages.add(newStage)
                    // Unknown non-fragment parts, which are those with render pass ID 0, still
                    // join the vertex pool so that a fragment can claim them; other unknown names
                    // stay as final stages.
                    PartCategory.RENDER_STAGE_UNKNOWN -> {
                        if (renderStagePartString.trim().lowercase() == "non-fragment") {
                            unpairedVertexStages.add(newStage)
                        } else {
                            finalStages.add(newStage)
                        }
                    }
                    else -> finalStages.add(newStage)
                }
            }

            // Pair each fragment with the latest preceding vertex stage: same render pass first,
            // then unassigned render passes, then unknown stages.
            val sortedFragments = unpairedFragmentStages
                .sortedByDescending { it.parts.first().startNs }
            // Fragments go latest first and vertices earliest first, so indexOfLast finds the
            // latest vertex starting at or before the fragment. Example: with vertices at 10 and
            // 40, a fragment at 50 takes 40, and a fragment at 30 then takes 10.
            val availableVertices = unpairedVertexStages
                .sortedBy { it.parts.first().startNs }
                .toMutableList()
            // Vertices that gained a fragment; they leave the available list, so each gets at most
            // one fragment.
            val pairedVertices = mutableSetOf<DraftRenderStage>()
            // UNKNOWN vertices passed over by a match; they leave pairing but are still kept as
            // stages.
            val vertexStagesToIgnore = mutableSetOf<DraftRenderStage>()
            val pairedFragments = mutableSetOf<DraftRenderStage>()

            for (fragment in sortedFragments) {
                val fragTimestamp = fragment.parts.first().startNs
                var instanceMatchIndex = availableVertices.indexOfLast {
                    val startNs = it.parts.first().startNs
                    // The first tier needs a nonzero fragment ID equal to the vertex's, so
                    // fragments with ID 0 only use the two fallback tiers.
                    startNs <= fragTimestamp && fragment.renderPassId != 0L && it.renderPassId == fragment.renderPassId
                }
                if (instanceMatchIndex == -1) {
                    instanceMatchIndex = availableVertices.indexOfLast {
                        it.parts.first().startNs <= fragTimestamp && it.renderPassId == 0L && it.type == RenderStageType.RENDER_PASS
                    }
                    if (instanceMatchIndex == -1) {
                        instanceMatchIndex = availableVertices.indexOfLast {
                            it.parts.first().startNs <= fragTimestamp && it.renderPassId == 0L && it.type == RenderStageType.UNKNOWN
                        }
                    }
                }
                if (instanceMatchIndex != -1) {
                    val matchedVertexStage = availableVertices[instanceMatchIndex]
                    matchedVertexStage.addPart(fragment.parts.first())
                    // An unknown vertex that receives a fragment is promoted to a render pass.
                    if (matchedVertexStage.type == RenderStageType.UNKNOWN) matchedVertexStage.type = RenderStageType.RENDER_PASS
                    pairedVertices.add(matchedVertexStage)
                    pairedFragments.add(fragment)
                    // Every UNKNOWN vertex sitting after the match in start order is removed from
                    // the pool, so no fragment processed later can pair with it.
                    for(i in (instanceMatchIndex + 1) until availableVertices.size) {
                        val stageToIgnore = availableVertices[i]
                        if (stageToIgnore.type == RenderStageType.UNKNOWN) vertexStagesToIgnore.add(stageToIgnore)
                    }
                    availableVertices.removeAll { it == matchedVertexStage || it in vertexStagesToIgnore }
                }
            }

            // Each draft lands in exactly one of these four groups: paired vertices, retired
            // unknowns, never-matched vertices and unmatched fragments.
            finalStages.addAll(pairedVertices)
            finalStages.addAll(vertexStagesToIgnore)
            finalStages.addAll(availableVertices)
            finalStages.addAll(unpairedFragmentStages.filter { it !in pairedFragments })

            // Runs before sorting and relies on render pass types being final, including the
            // promotions made above.
            addRenderPassChildrenParts(finalStages)

            // Every draft starts with one part, so first() always has an element.
            finalStages.sortBy { it.parts.first().startNs }
            finalStages.map { RenderStage(it.submissionId, it.type , it.parts, debugName = it.debugName) }
        }
    }

    /**
     * Get the render stage part category based on its name.
     */
    private fun getPartCategory(name: String, renderPassId: Long = -1L): PartCategory {
        // Matching ignores case and surrounding whitespace, and any name not listed is unknown.
        // The ID only affects non-fragment; the default of -1 makes it a vertex part.
        return when (name.trim().lowercase(Locale.ROOT)) {
            "non-fragment" -> if (renderPassId == 0L) PartCategory.RENDER_STAGE_UNKNOWN else PartCategory.RENDER_PASS_PART_VERTEX
            "subpass" -> PartCategory.RENDER_PASS_DETAIL
            "surface" -> PartCategory.RENDER_PASS
            "fragment" -> PartCategory.RENDER_PASS_PART_FRAGMENT
            "render" -> PartCategory.RENDER_PASS_DETAIL
            "vertex" -> PartCategory.RENDER_PASS_PART_VERTEX
            "gmem store depth/stencil" -> PartCategory.RENDER_PASS_DETAIL
            "gmem store color" -> PartCategory.RENDER_PASS_DETAIL
            "blit image" -> PartCategory.COPY
            "cmdbuffer" -> PartCategory.IGNORE
            "binning" -> PartCategory.RENDER_PASS_DETAIL
            "2d" -> PartCategory.COPY
            "ib" -> PartCategory.IGNORE
            "blit" -> PartCategory.COPY
            "draw" -> PartCategory.RENDER_PASS_DETAIL
            "dispatch" -> PartCategory.COMPUTE
            "compute" -> PartCategory.COMPUTE
            "renderpass" -> PartCategory.RENDER_PASS
            "transfer" -> PartCategory.RENDER_PASS_DETAIL
            "copy image" -> PartCategory.COPY
            else -> PartCategory.RENDER_STAGE_UNKNOWN
        }
    }

    /**
     * Clean up RenderStages to not have duplicates of RenderPass and its parts (Draws, Binning, etc).
     */
    private fun addRenderPassChildrenParts(draftRenderStages: MutableList<DraftRenderStage>) {
        // Called without a render pass ID, so non-fragment parts count as vertex parts here and
        // their stages are never folded in.
        val toMergeRenderStages = draftRenderStages.filter { it.parts.all { part ->
            val category = getPartCategory(part.name)
            category == PartCategory.RENDER_PASS_DETAIL || category == PartCategory.RENDER_STAGE_UNKNOWN
        }}
        // Detail-only stages are removed first so that none of them can be chosen as a container
        // below.
        draftRenderStages.removeAll(toMergeRenderStages)

        for (renderStage in toMergeRenderStages) {
            for (part in renderStage.parts) {
                // A part moves to the first render pass of the same submission that has a part
                // fully covering it. For example, a draw at 110 lasting 20 fits a pass at 100
                // lasting 50. A part with no such pass is not kept.
                draftRenderStages.firstOrNull { rs ->
                    rs.type == RenderStageType.RENDER_PASS && rs.submissionId == renderStage.submissionId &&
                            rs.parts.any { p -> p.startNs <= part.startNs && p.startNs + p.durationNs >= part.startNs + part.durationNs }
                }?.addPart(part)
            }
        }
    }

    /**
     * A draft RenderStage used during processing, before being finalized into an
     * immutable RenderStage.
     */
    private class DraftRenderStage(
        var type: RenderStageType,
        initialPart: RenderStagePart,
        val submissionId: Long,
        val renderPassId: Long,
        val debugName: String
    ) {
        /**
         * Starts with the initial part, so parts is never empty; pairing and folding append to it.
         */
        val parts: MutableList<RenderStagePart> = mutableListOf(initialPart)
        fun addPart(part: RenderStagePart) {
            parts.add(part)
        }
    }

    /**
     * Represents render stage parts found in the render stages queries.
     */
    private enum class PartCategory {
        RENDER_PASS_PART_VERTEX,
        RENDER_PASS_PART_FRAGMENT,
        COMPUTE,
        COPY,
        RENDER_PASS,
        RENDER_PASS_DETAIL,
        /**
         * Names missing from the table, and non-fragment parts with render pass ID 0.
         */
        RENDER_STAGE_UNKNOWN,
        /**
         * Rows in this category are skipped before any stage is built.
         */
        IGNORE
    }
}
