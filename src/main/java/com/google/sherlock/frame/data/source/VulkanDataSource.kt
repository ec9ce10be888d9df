/*
 * Bundles a capture's command tree with its pipeline and per-draw state lookups behind one
 * interface.
 */
package com.google.sherlock.frame.data.source

import com.google.sherlock.frame.data.commandtree.CommandTree

/** Commands issued to Vulkan in a capture, with the pipelines and per-draw state they use. */
interface VulkanDataSource {
  val commandTree: CommandTree
  val pipelines: PipelineDataSource
  val stateInfo: StateInfoDataSource
}
