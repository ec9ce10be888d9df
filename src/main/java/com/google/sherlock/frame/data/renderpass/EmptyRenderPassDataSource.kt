/*
 * A data source whose getAll always returns an empty list.
 */
package com.google.sherlock.frame.data.renderpass

object EmptyRenderPassDataSource : RenderPassDataSource {
    override suspend fun getAll() = emptyList<RenderPassSummary>()
}
