/*
 * Singleton PipelineDataSource with no pipelines: lookup by bind event id and lookup by handle
 * both return null for any argument.
 */
package com.google.sherlock.frame.data.source.empty

import androidx.compose.runtime.internal.StabilityInferred
import com.google.sherlock.frame.data.source.PipelineDataSource
import com.google.sherlock.frame.pipelines.stages.GraphicsPipeline

@StabilityInferred(parameters = 1)
object EmptyPipelineDataSource : PipelineDataSource {

  override suspend fun findUsingBindEvent(apiEventId: Int): GraphicsPipeline? = null

  override suspend fun withHandle(handle: Long): GraphicsPipeline? = null
}
