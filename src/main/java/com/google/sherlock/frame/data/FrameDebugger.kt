/*
 * Builds a FrameInfo for one capture file by converting it into a SQLite database, a JSON file and
 * a directory of extracted shaders, then wrapping the database in typed data sources. create is
 * the single entry point and runs these steps in order. When the SQL conversion fails, every
 * database-backed field falls back to its empty implementation, while shaders are still extracted
 * from the capture itself. Conversion, debug-name and shader failures are logged and absorbed, but
 * CancellationException is rethrown each time so coroutine cancellation still propagates.
 */
package com.google.sherlock.frame.data

import com.android.tools.sherlock.common.system.utils.FeatureFlags
import com.google.sherlock.frame.GfxrCaptureInfo
import com.google.sherlock.frame.data.commandtree.CommandTree
import com.google.sherlock.frame.data.debugnames.DebugNames
import com.google.sherlock.frame.data.debugnames.SqlDebugNames
import com.google.sherlock.frame.data.draw.DrawStateDataSource
import com.google.sherlock.frame.data.draw.EmptyDrawStateDataSource
import com.google.sherlock.frame.data.draw.SqlDrawStateDataSource
import com.google.sherlock.frame.data.execution.commands.CommandExecutionTree
import com.google.sherlock.frame.data.execution.format.format
import com.google.sherlock.frame.data.renderpass.EmptyRenderPassDataSource
import com.google.sherlock.frame.data.renderpass.RenderPassDataSource
import com.google.sherlock.frame.data.renderpass.SqlRenderPassDataSource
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
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.exposed.v1.jdbc.Database

object FrameDebugger {

    private val logger = Logger.getInstance(FrameDebugger::class.java)

    /**
     * Only vulkan and shaders have no default, so a FrameInfo can still be built when no database
     * exists.
     */
    data class FrameInfo(
        /** Data source that provides access to commands issued to Vulkan, and other Vulkan state. */
        val vulkan: VulkanDataSource,
        /** Set of shaders extracted from the capture. */
        val shaders: ShaderSet,
        /** Data source that provides access to execution trees and any relevant state */
        val executionTrees: ExecutionTreeDataSource = EmptyExecutionTreeDataSource,
        /** Data source that provides access to draw state. */
        val drawStates: DrawStateDataSource = EmptyDrawStateDataSource,
        /** Data source that provides access to render passes. */
        val renderPasses: RenderPassDataSource = EmptyRenderPassDataSource,
        /** Provides debug names. */
        val debugNames: DebugNames = DebugNames.EMPTY,
        /** File of the text dump of the command tree. */
        val commandTreeTextFile: File? = null,
        /** File of the text dump of the draw command tree. */
        val drawCommandTreeTextFile: File? = null,
    )

    suspend fun create(captureFile: File): FrameInfo {
        val captureInfo = GfxrCaptureInfo(captureFile)
        // recreateCache runs before any tool writes into the capture's cache paths.
        captureInfo.files.recreateCache()
        val db = try {
            val databasePath = captureInfo.files.sql
            // The converter supplies a file that is copied over databasePath, replacing any
            // database left there; the connection below points at that copy.
            GfxrTools.convertToSql(captureFile) { it.copyTo(databasePath, overwrite = true) }
            Database.connect("jdbc:sqlite:$databasePath", "org.sqlite.JDBC")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.warn("Failed to convert capture to SARC database.", e)
            // A null db is what every later db?.let checks to choose an empty source instead of a
            // SQL one.
            null
        }
        // Only IOException is caught here, so any other exception from the JSON conversion escapes
        // create.
        try {
            GfxrTools.convertToJson(captureInfo.files.gfxr, captureInfo.files.json)
        } catch (e: IOException) {
            logger.warn("Failed to convert capture to json.", e)
        }

        // Both text dumps below read from this source, so it must be created first.
        val executionTrees = db?.let { SqlExecutionTreeDataSource(it) } ?: EmptyExecutionTreeDataSource
        // The flag is read separately for each dump, so the two dumps can differ if it changes in
        // between.
        val commandTreeTextFile = if (FeatureFlags.developmentDebugMode.get()) {
            dumpCommandTree(
                executions = executionTrees,
                file = captureInfo.files.commandTreeText,
                loadTree = CommandExecutionTree::fromAllCommands,
            )
        } else {
            null
        }
        val drawCommandTreeTextFile = if (FeatureFlags.developmentDebugMode.get()) {
            dumpCommandTree(
                executions = executionTrees,
                file = captureInfo.files.drawCommandTreeText,
                loadTree = CommandExecutionTree::fromDrawCommands,
            )
        } else {
            null
        }

        // The Vulkan source is always a SqlVulkanDataSource; without a database it is assembled
        // from an empty CommandTree and the empty pipeline and state sources.
        val commandTree = db?.let { SqlVulkanDataSource.createCommandTree(it) } ?: CommandTree(listOf())
        val pipelines = db?.let { SqlVulkanDataSource.createPipelineDataSource(it) } ?: EmptyPipelineDataSource
        val stateInfo = db?.let { SqlVulkanDataSource.createStateInfoDataSource(it) } ?: EmptyStateInfoDataSource
        val vulkanDataSource = SqlVulkanDataSource(commandTree, pipelines, stateInfo)

        val drawStates = db?.let { SqlDrawStateDataSource(it) } ?: EmptyDrawStateDataSource
        val renderPasses = db?.let { SqlRenderPassDataSource(it) } ?: EmptyRenderPassDataSource
        // loadDebugNames also yields null when loading fails, so this fallback covers both a
        // missing database and a failed load.
        val debugNames: DebugNames = db?.let { loadDebugNames(it) } ?: DebugNames.EMPTY

        // Shaders are extracted from the capture file rather than the database, so this step runs
        // even after a failed SQL conversion.
        val shaders = collectShaders(captureInfo.files.shaders, captureFile)

        return FrameInfo(vulkanDataSource,
            shaders,
            executionTrees,
            drawStates,
            renderPasses,
            debugNames,
            commandTreeTextFile,
            drawCommandTreeTextFile,
        )
    }

    /**
     * Returns null rather than throwing for ordinary failures, leaving the caller to substitute
     * DebugNames.EMPTY.
     */
    private suspend fun loadDebugNames(database: Database): DebugNames? =
        try {
            SqlDebugNames.load(database)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.warn("Failed to load debug names.", e)
            null
        }

    /** Writes the formatted state tree of the loaded command tree to [file]; returns null if a tree is missing. */
    private suspend fun dumpCommandTree(
        executions: ExecutionTreeDataSource,
        file: File,
        loadTree: suspend ExecutionTreeDataSource.() -> CommandExecutionTree?,
    ): File? {
        // If either the tree or its state tree is missing, the function returns before anything is
        // written to file.
        val tree = executions.loadTree() ?: return null
        val stateTree = executions.loadStateTree(tree) ?: return null
        val formattedTree = stateTree.format(executions.loadCommandNames())
        // The blocking file write is moved onto the IO dispatcher so the caller's dispatcher is
        // not blocked.
        withContext(Dispatchers.IO) {
            file.writeText(formattedTree)
        }
        return file
    }

    private suspend fun collectShaders(shaderDir: File, capture: File): ShaderSet =
        try {
            // File.listFiles returns null when the returned path is not a readable directory, and
            // that case becomes an empty list instead of an error.
            val shaderFiles = GfxrTools.extractShaders(shaderDir, capture)
                .listFiles()
                ?.toList()
                ?: emptyList()
            ShaderSet(shaderFiles)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.warn("Failed to extract shaders from capture.", e)
            // A failed extraction yields an empty ShaderSet, so FrameInfo always has a shader set.
            ShaderSet()
        }
}
