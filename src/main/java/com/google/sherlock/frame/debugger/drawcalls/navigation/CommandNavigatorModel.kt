/*
 * Loads a frame's command tree once and exposes it as state for a navigator view. treeRoot loads
 * the draw tree, expands it into a state tree, then builds the CommandTreeNode root with command
 * names, render passes and debug names. Any failure is logged and leaves the root null. hasMarkers
 * follows the root, while the checkbox and tree state hold view settings.
 */
package com.google.sherlock.frame.debugger.drawcalls.navigation

import androidx.compose.foundation.lazy.LazyListState
import com.google.sherlock.common.mapToStateFlow
import com.google.sherlock.common.models.checkbox.SimpleCheckboxModel
import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.data.debugnames.DebugNames
import com.google.sherlock.frame.data.execution.names.CommandNamePool
import com.google.sherlock.frame.data.renderpass.RenderPassDataSource
import com.google.sherlock.frame.data.source.ExecutionTreeDataSource
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.jetbrains.jewel.foundation.lazy.SelectableLazyListState
import org.jetbrains.jewel.foundation.lazy.tree.TreeState

class CommandNavigatorModel(
  override val project: Project,
  override val scope: CoroutineScope,
  executionTrees: ExecutionTreeDataSource,
  renderPasses: RenderPassDataSource,
  debugNames: DebugNames,
) : BaseModel {
  private val logger = Logger.getInstance(CommandNavigatorModel::class.java)

  /**
   * The flow emits once. Eagerly sharing starts loading as soon as the model is built, and the
   * value stays null until the root is ready. A missing draw tree skips the state tree and passes
   * null through.
   */
  val treeRoot: StateFlow<CommandTreeNode?> = flow {
    val drawTree = executionTrees.loadDrawTree()
    val fullTree = drawTree?.let { executionTrees.loadStateTree(it) }
    emit(fullTree)
  }
    .map { fullTree ->
      fullTree?.let {
        // Command names are loaded only when a tree was found; without names every command shows
        // the fallback name.
        val commandPool = executionTrees.loadCommandNames() ?: CommandNamePool.EMPTY
        CommandTreeNode.createRoot(fullTree, commandPool, renderPasses.getAll(), debugNames)
      }
    }
    .catch {
      // catch handles exceptions from every step above it, so a failed load gives a null root
      // instead of failing the scope.
      logger.warn("Failed to load the command tree.", it)
      emit(null)
    }
    .stateIn(scope, SharingStarted.Eagerly, null)

  /**
   * This is false while the root is null, whether it is still loading, failed or absent.
   */
  val hasMarkers = treeRoot.mapToStateFlow(scope) { it?.containsMarker() ?: false }

  val markerBackgroundsCheckboxModel = SimpleCheckboxModel(scope, initialChecked = true)

  /**
   * One instance is made per model, so scroll and tree state last as long as the model.
   */
  val commandTreeState = CommandTreeState()

  data class CommandTreeState(
    val scrollState: LazyListState = LazyListState(),
    // The tree state wraps the same LazyListState as scrollState.
    val treeState: TreeState = TreeState(SelectableLazyListState(scrollState)),
  )
}
