package com.google.sherlock.frame.benchmark

import kotlinx.serialization.Serializable

/** A group of [RenderStagePart]. */
@Serializable
data class RenderStage(
    val submissionId: Long,
    val type: RenderStageType,
    val parts: List<RenderStagePart>,
    val debugName: String = "",
)
