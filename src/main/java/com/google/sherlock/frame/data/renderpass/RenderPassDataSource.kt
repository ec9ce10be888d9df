/*
 * Supplies render pass summaries; getAll suspends, so implementations may do their loading there.
 */
package com.google.sherlock.frame.data.renderpass

interface RenderPassDataSource {
    suspend fun getAll(): List<RenderPassSummary>
}
