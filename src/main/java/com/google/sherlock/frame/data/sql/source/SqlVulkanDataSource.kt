/*
 * Holds the three views of a Vulkan capture (command tree, pipelines and state info) and builds
 * each one from a database. Each companion factory catches any Exception, logs it as an error and
 * returns an empty substitute, so a failure in one part leaves the other two usable.
 */
package com.google.sherlock.frame.data.sql.source

import com.google.sherlock.frame.data.commandtree.CommandTree
import com.google.sherlock.frame.data.source.PipelineDataSource
import com.google.sherlock.frame.data.source.StateInfoDataSource
import com.google.sherlock.frame.data.source.VulkanDataSource
import com.google.sherlock.frame.data.source.empty.EmptyPipelineDataSource
import com.google.sherlock.frame.data.source.empty.EmptyStateInfoDataSource
import com.google.sherlock.frame.data.sql.commands.SqlCommandTreeBuilder
import com.intellij.openapi.diagnostic.Logger
import org.jetbrains.exposed.v1.jdbc.Database

internal class SqlVulkanDataSource(
  override val commandTree: CommandTree,
  override val pipelines: PipelineDataSource,
  override val stateInfo: StateInfoDataSource,
) : VulkanDataSource {
  companion object {
    /**
     * Shared by all three factories for reporting the fallbacks.
     */
    private val logger = Logger.getInstance(javaClass)

    /**
     * Loading the tree is where the database is read up front, so a malformed or unreadable
     * capture lands in the catch and yields a tree with no commands.
     */
    suspend fun createCommandTree(database: Database): CommandTree {
      return try {
        SqlCommandTreeBuilder.loadTree(database)
      } catch (e: Exception) {
        logger.error("Failed to create command tree, continuing with an empty command tree.", e)
        CommandTree(emptyList())
      }
    }

    suspend fun createPipelineDataSource(database: Database): PipelineDataSource {
      return try {
        SqlPipelineDataSource(database)
      } catch (e: Exception) {
        logger.error(
            "Failed to create pipeline data source, continuing with an empty data source.",
            e,
        )
        EmptyPipelineDataSource
      }
    }

    /**
     * The constructor only stores the database, so query errors do not surface here but later,
     * from collect.
     */
    suspend fun createStateInfoDataSource(database: Database): StateInfoDataSource {
      return try {
        SqlStateInfoDataSource(database)
      } catch (e: Exception) {
        logger.error(
            "Failed to create state info data source, continuing with an empty data source.",
            e,
        )
        EmptyStateInfoDataSource
      }
    }
  }
}
