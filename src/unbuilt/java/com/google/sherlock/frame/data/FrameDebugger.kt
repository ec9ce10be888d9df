/*
 * Turns a GFXR capture file into the data sources a frame view reads. create gets the cache paths
 * from GfxrCaptureInfo and passes them to recreateCache. It then converts the capture to an SQLite
 * database and a JSON file, and builds each source from that database, using an empty source
 * wherever the database is missing. In development debug mode it also writes text dumps of the
 * command and draw trees. Shaders are extracted into their own directory, separate from the
 * database.
 */
package com.google.sherlock.frame.data

import com.android.tools.sherlock.common.system.utils.FeatureFlags
import com.google.sherlock.frame.GfxrCaptureInfo
import com.google.sherlock.frame.data.commandtree.CommandTree
import com.google.sherlock.frame.data.draw.DrawStateDataSource
import com.google.sherlock.frame.data.draw.EmptyDrawStateDataSource
import com.google.sherlock.frame.data.draw.StubDrawStateDataSource
import com.google.sherlock.frame.data.execution.commands.CommandExecutionTree
import com.google.sherlock.frame.data.execution.format.format
import com.google.sherlock.frame.data.renderpass.EmptyRenderPassDataSource
import com.google.sherlock.frame.data.renderpass.RenderPassDataSource
import com.google.sherlock.frame.data.renderpass.StubRenderPassDataSource
import com.google.sherlock.frame.data.shaders.ShaderSet
import com.google.sherlock.frame.data.source.ExecutionTreeDataSource
import com.google.sherlock.frame.data.source.VulkanDataSource
import com.google.sherlock.frame.data.source.empty.EmptyExecutionTreeDataSource
import com.google.sherlock.frame.data.source.empty.EmptyPipelineDataSource
import com.google.sherlock.frame.data.source.empty.EmptyStateInfoDataSource
import com.google.sherlock.frame.data.sql.source.SqlExecutionTreeDataSource
import com.google.sherlock.frame.data.sql.source.SqlVulkanDataSource
import com.google.sherlock.frame.recreateCache
import com.google.sherlock.frame.tools.GfxrTools
import com.intellij.openapi.diagnostic.Logger
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.exposed.v1.jdbc.Database

object FrameDebugger {

  private val logger = Logger.getInstance(FrameDebugger::class.java)

  /**
   * Every field after shaders has an empty or null default so callers may leave it out; create
   * passes all seven explicitly.
   */
  data class FrameInfo(
    val vulkan: VulkanDataSource,
    val shaders: ShaderSet,
    val executionTrees: ExecutionTreeDataSource = EmptyExecutionTreeDataSource,
    val drawStates: DrawStateDataSource = EmptyDrawStateDataSource,
    val renderPasses: RenderPassDataSource = EmptyRenderPassDataSource,
    val commandTreeTextFile: File? = null,
    val drawCommandTreeTextFile: File? = null,
  )

  /**
   * Process a raw GFXR file, converting it to a SQL database and collecting the data sources of
   * the captured frame
   */
  suspend fun create(captureFile: File): FrameInfo {
    val captureInfo = GfxrCaptureInfo(captureFile)
    recreateCache(captureInfo.files)

    // database is null if conversion, copying or connecting throws. Each later database?.let then
    // falls back to its empty counterpart, so create still returns a FrameInfo instead of failing.
    val database = try {
      val databasePath = captureInfo.files.sql
      // The callback receives the converted output file and copies it to the cache's sql path,
      // replacing any file already there.
      GfxrTools.convertToSql(captureFile) { it.copyTo(databasePath, overwrite = true) }
      Database.connect("jdbc:sqlite:" + databasePath, "org.sqlite.JDBC")
    } catch (e: Exception) {
      logger.warn("Failed to convert capture to SARC database.", e)
      null
    }
    // JSON conversion does not depend on the database. Only IOException is caught here, so any
    // other exception propagates out of create.
    try {
      GfxrTools.convertToJson(captureInfo.files.gfxr, captureInfo.files.json)
    } catch (e: IOException) {
      logger.warn("Failed to convert capture to json.", e)
    }

    val executions: ExecutionTreeDataSource =
      database?.let { SqlExecutionTreeDataSource(it) } ?: EmptyExecutionTreeDataSource
    val commandTreeText =
      if (FeatureFlags.developmentDebugMode.get()) {
        dumpCommandTree(executions, captureInfo.files.commandTreeText) { it.loadCommandTree() }
      } else {
        null
      }
    val drawTreeText =
      if (FeatureFlags.developmentDebugMode.get()) {
        dumpCommandTree(executions, captureInfo.files.drawCommandTreeText) { it.loadDrawTree() }
      } else {
        null
      }
    // A SqlVulkanDataSource is built even without a database, from an empty CommandTree and the
    // empty pipeline and state sources.
    val vulkan: VulkanDataSource = SqlVulkanDataSource(
        database?.let { SqlVulkanDataSource.createCommandTree(it) } ?: CommandTree(emptyList()),
        database?.let { SqlVulkanDataSource.createPipelineDataSource(it) } ?: EmptyPipelineDataSource,
        database?.let { SqlVulkanDataSource.createStateInfoDataSource(it) } ?: EmptyStateInfoDataSource,
    )
    // With a database, draw states and render passes use stub sources; without one they use empty
    // sources.
    val drawStates: DrawStateDataSource =
      database?.let { StubDrawStateDataSource() } ?: EmptyDrawStateDataSource
    val renderPasses: RenderPassDataSource =
      database?.let { StubRenderPassDataSource() } ?: EmptyRenderPassDataSource
    val shaders = collectShaders(captureInfo.files.shaders, captureFile)
    return FrameInfo(
        vulkan,
        shaders,
        executions,
        drawStates,
        renderPasses,
        commandTreeText,
        drawTreeText,
    )
  }

  /**
   * Returns null, and writes nothing, when loadTree gives no tree or no render-pass tree can be
   * built from it. Otherwise it formats the render passes with the loaded command names, writes
   * the text on the IO dispatcher, replacing the file's contents, and returns that file.
   */
  private suspend fun dumpCommandTree(
    executions: ExecutionTreeDataSource,
    file: File,
    loadTree: suspend (ExecutionTreeDataSource) -> CommandExecutionTree?,
  ): File? {
    val tree = loadTree(executions) ?: return null
    val renderPasses = executions.loadRenderPassTree(tree) ?: return null
    val text = format(renderPasses, executions.loadCommandNames())
    withContext(Dispatchers.IO) {
      file.writeText(text)
    }
    return file
  }

  private suspend fun collectShaders(shaderDir: File, captureFile: File): ShaderSet {
    return try {
      val shaders: File = GfxrTools.extractShaders(shaderDir, captureFile)
      // listFiles returns null when the path is not a readable directory; that case gives an empty
      // list.
      val files = shaders.listFiles()?.toList() ?: listOf()
      ShaderSet(files)
    } catch (e: Exception) {
      logger.warn("Failed to extract shaders from capture.", e)
      ShaderSet()
    }
  }
}
