/*
 * Loads the draw command tree, turns it into a render-pass tree and wraps it with command names as
 * a root node, exposed as a state flow. Collection starts eagerly in the given scope; the root
 * stays null until loading finishes, when no draw tree exists, or when loading fails.
 */
package com.google.sherlock.frame.debugger.drawcalls.navigation

import androidx.compose.foundation.lazy.LazyListState
import com.google.sherlock.frame.BaseModel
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
) : BaseModel {
  private val logger = Logger.getInstance(CommandNavigatorModel::class.java)

  val treeRoot: StateFlow<CommandTreeNode?> =
    flow {
        val commandTree = executionTrees.loadDrawTree()
        // A null draw tree skips render-pass loading, so null flows through to the root.
        val renderPassTree = commandTree?.let { executionTrees.loadRenderPassTree(it) }
        emit(renderPassTree)
      }
      .map { tree ->
        tree?.let { CommandTreeNode.createRoot(it, executionTrees.loadCommandNames()) }
      }
      .catch { e ->
        logger.warn("Failed to load the command tree.", e)
        // A failure is logged and reported as an absent tree rather than propagating into the
        // sharing coroutine.
        emit(null)
      }
      .stateIn(scope, SharingStarted.Eagerly, null)

  val commandTreeState = CommandTreeState()

  /**
   * The tree state wraps this same scroll state, so tree selection and scrolling share one list
   * position.
   */
  data class CommandTreeState(
    val scrollState: LazyListState = LazyListState(),
    val treeState: TreeState = TreeState(SelectableLazyListState(scrollState)),
  )
}
