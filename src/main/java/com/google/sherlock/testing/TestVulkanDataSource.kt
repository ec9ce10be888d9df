/*
 * Provides a VulkanDataSource whose command tree is whatever the caller passes in, while pipelines
 * and state info always come from the shared empty data sources.
 */
package com.google.sherlock.testing

import com.google.sherlock.frame.data.commandtree.CommandTree
import com.google.sherlock.frame.data.source.VulkanDataSource
import com.google.sherlock.frame.data.source.empty.EmptyPipelineDataSource
import com.google.sherlock.frame.data.source.empty.EmptyStateInfoDataSource

class TestVulkanDataSource(override val commandTree: CommandTree) : VulkanDataSource {
  override val pipelines = EmptyPipelineDataSource
  override val stateInfo = EmptyStateInfoDataSource
}
