package com.google.sherlock.frame.data.source

import com.google.sherlock.frame.pipelines.stages.GraphicsPipeline

/** Looks up the graphics pipelines of a capture; each lookup returns null if nothing matches. */
interface PipelineDataSource {
  /** The pipeline bound by the vkCmdBindPipeline api event [apiEventId]. */
  suspend fun findUsingBindEvent(apiEventId: Int): GraphicsPipeline?

  /** The pipeline with the Vulkan handle [handle]. */
  suspend fun withHandle(handle: Long): GraphicsPipeline?
}
