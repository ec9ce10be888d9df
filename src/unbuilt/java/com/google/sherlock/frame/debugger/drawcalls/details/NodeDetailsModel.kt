package com.google.sherlock.frame.debugger.drawcalls.details

import com.google.sherlock.common.flatMapLatestToStateFlow
import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.data.FrameDebugger
import com.google.sherlock.frame.data.draw.DrawState
import com.google.sherlock.frame.data.draw.DrawStateDataSource
import com.google.sherlock.frame.data.execution.ExecutionPath
import com.google.sherlock.frame.data.execution.PrimaryCommandBufferCommand
import com.google.sherlock.frame.data.execution.SecondaryCommandBufferCommand
import com.google.sherlock.frame.debugger.drawcalls.navigation.CommandTreeNode
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

/**
 * Loads typed details for the [ExecutionPath] selected by the user.
 *
 * It resolves a [DrawState] from the frame's [DrawStateDataSource] for display.
 */
class NodeDetailsModel(
  override val project: Project,
  override val scope: CoroutineScope,
  frameInfo: FrameDebugger.FrameInfo,
) : BaseModel {

  private val logger = Logger.getInstance(NodeDetailsModel::class.java)
  private val drawStates = frameInfo.drawStates

  /**
   * Only inspect() sets this, and only to paths that have details.
   */
  private val _inspectedPath = MutableStateFlow<ExecutionPath?>(null)
  val inspectedPath: StateFlow<ExecutionPath?> = _inspectedPath.asStateFlow()

  /**
   * Each new path swaps in its own details flow. The state starts as NoSelection until the first
   * path arrives.
   */
  val state: StateFlow<NodeDetailsState> = inspectedPath.flatMapLatestToStateFlow(scope, NodeDetailsState.NoSelection) {
    // A null path, which is the initial value, shows NoSelection rather than an empty details
    // flow.
    path -> path?.let { detailsFor(it) } ?: flowOf<NodeDetailsState>(NodeDetailsState.NoSelection)
  }

  /** Selects [node] for inspection, or does nothing when it has no path or no details. */
  fun inspect(node: CommandTreeNode) {
    // Nodes without an execution path are ignored.
    val path = node.executionPath ?: return
    // The returned flow is cold, so this only checks that the path kind has details without
    // loading anything. Paths without details leave the current selection unchanged.
    if (detailsFor(path) != null) {
      _inspectedPath.value = path
    }
  }

  /** Builds the details flow for a given [ExecutionPath], or null for commands that have no details yet. */
  private fun detailsFor(path: ExecutionPath): Flow<NodeDetailsState>? =
    when (path) {
      is PrimaryCommandBufferCommand -> loading { drawStates.get(path.apiEvent).toDrawCallDetails() }
      is SecondaryCommandBufferCommand ->
        loading { drawStates.get(path.vkCmdExecuteCommands, path.apiEvent).toDrawCallDetails() }
      else -> null
    }

  /** Emits a [Loading] marker followed by the result of [load], or an [Error] marker if loading fails. */
  private fun loading(load: suspend () -> NodeDetailsState): Flow<NodeDetailsState> = flow {
      // Loading goes out before load() suspends, so the view can show progress while the draw
      // state resolves.
      emit(NodeDetailsState.Loading)
      emit(load())
    }
    .catch { e ->
      logger.warn("Failed to load details for the inspected command.", e)
      // A failure in load() after Loading was emitted ends the flow with Error, so the view never
      // stays on Loading.
      emit(NodeDetailsState.Error)
    }

  /** Wraps the resolved [DrawState] for display, or [NoDetails] if there is none. */
  private fun DrawState?.toDrawCallDetails(): NodeDetailsState =
    this?.let { NodeDetailsState.DrawCall(it) } ?: NodeDetailsState.NoDetails

  /** The details shown, varying by the kind of selected command. */
  sealed interface NodeDetailsState {
    /** Nothing has been selected yet. */
    data object NoSelection : NodeDetailsState

    /** Details are being loaded for the selected command. */
    data object Loading : NodeDetailsState

    /** The selected command is a draw call; [drawState] holds its resolved draw state. */
    data class DrawCall(val drawState: DrawState) : NodeDetailsState

    /** The selected command is valid but has no details to show. */
    data object NoDetails : NodeDetailsState

    /** An error occurred while loading the details. */
    data object Error : NodeDetailsState
  }
}
