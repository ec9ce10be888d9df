package com.google.sherlock.frame.benchmark

import kotlinx.serialization.Serializable

/**
 * Custom render stage parts within a render stage.
 */
@Serializable
data class RenderStagePart(val trackId: Long, val name: String, val startNs: Long, val durationNs: Long)
