package com.google.sherlock.frame.benchmark

import kotlinx.serialization.Serializable

/** A group of [RenderStagePart]. */
@Serializable
data class RenderStage(
    val submissionId: Long,
    val type: RenderStageType,
    val parts: List<RenderStagePart>,
    val debugName: String = "",
) {
    /** Start of the earliest part. */
    val startNs: Long
        get() = parts.minOf { it.startNs }

    /** End of the latest part. */
    val endNs: Long
        get() = parts.maxOf { it.startNs + it.durationNs }
}
