/*
 * Tracks the command the user last inspected and turns it into a stream of NodeDetailsState values
 * for display. inspect stores the command's execution path only when detailsFor recognises that
 * path, and state maps each stored path through detailsFor. There, loading wraps a draw-state
 * lookup, so collectors see Loading and then DrawCall or NoDetails, or Error if the lookup throws.
 * handleFormatter reads the same stored path to choose the vkQueueSubmit value used for formatting
 * handles.
 */
package com.google.sherlock.frame.debugger.drawcalls.details

import com.google.sherlock.common.flatMapLatestToStateFlow
import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.HandleFormatter
import com.google.sherlock.frame.data.FrameDebugger
import com.google.sherlock.frame.data.debugnames.DebugNames
import com.google.sherlock.frame.data.draw.DrawState
import com.google.sherlock.frame.data.draw.DrawStateDataSource
import com.google.sherlock.frame.data.execution.ExecutionPath
import com.google.sherlock.frame.data.execution.PrimaryCommandBufferCommand
import com.google.sherlock.frame.data.execution.SecondaryCommandBufferCommand
import com.google.sherlock.frame.debugger.drawcalls.details.NodeDetailsModel.NodeDetailsState.Error
import com.google.sherlock.frame.debugger.drawcalls.details.NodeDetailsModel.NodeDetailsState.Loading
import com.google.sherlock.frame.debugger.drawcalls.details.NodeDetailsModel.NodeDetailsState.NoDetails
import com.google.sherlock.frame.debugger.drawcalls.details.NodeDetailsModel.NodeDetailsState.NoSelection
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

/** Provides details for an inspected [CommandTreeNode]. */
class NodeDetailsModel(
  override val project: Project,
  override val scope: CoroutineScope,
  frameInfo: FrameDebugger.FrameInfo,
) : BaseModel {
  private val logger = Logger.getInstance(NodeDetailsModel::class.java)
  private val drawStates = frameInfo.drawStates
  private val debugNames = frameInfo.debugNames

  // The execution path of the last inspected node, not the node itself.
  private val _inspectedPath = MutableStateFlow<ExecutionPath?>(null)
  val inspectedPath = _inspectedPath.asStateFlow()

  /** The details to display for the last inspected command. */
  val state: StateFlow<NodeDetailsState> =
    inspectedPath.flatMapLatestToStateFlow(scope, NoSelection) { path ->
      path?.let { detailsFor(it) } ?: flowOf(NoSelection)
    }

  /** Inspects [node]. No-op if [node] does not provide details. */
  fun inspect(node: CommandTreeNode) {
    val path = node.executionPath
    // The flow from detailsFor is cold, so this check runs no lookup. It only filters out paths
    // that are not command-buffer commands, and the previous selection stays in place for them.
    if (detailsFor(path) != null) {
      _inspectedPath.value = path
    }
  }

  /** Creates a formatter for handles referenced by the inspected command. */
  fun handleFormatter(): HandleFormatter {
    // Any other path kind falls back to 0, and so does null before anything has been inspected.
    val vkQueueSubmit =
      when (val path = _inspectedPath.value) {
        is PrimaryCommandBufferCommand -> path.vkQueueSubmit
        is SecondaryCommandBufferCommand -> path.vkQueueSubmit
        else -> 0
      }
    return HandleFormatter(debugNames, vkQueueSubmit)
  }

  /**
   * Returns null for path kinds that have no details. inspect relies on this null as its filter,
   * so adding a case here also makes that kind inspectable.
   */
  private fun detailsFor(path: ExecutionPath): Flow<NodeDetailsState>? =
    when (path) {
      is PrimaryCommandBufferCommand -> loading { drawCallDetails(drawStates[path.apiEvent]) }
      is SecondaryCommandBufferCommand -> {
        // Secondary commands are looked up by the pair of vkCmdExecuteCommands and apiEvent,
        // whereas primary commands use apiEvent alone.
        loading { drawCallDetails(drawStates[path.vkCmdExecuteCommands, path.apiEvent]) }
      }
      else -> null
    }

  /**
   * Each collection runs load again and emits Loading first. If load throws, the exception is
   * logged, a single Error is emitted and the flow ends.
   */
  private fun loading(load: suspend () -> NodeDetailsState): Flow<NodeDetailsState> =
    flow {
        emit((Loading))
        emit(load())
      }
      .catch { e ->
        logger.warn("Failed to load details for the inspected command.", e)
        emit(Error)
      }

  /**
   * A missing draw state (null) gives NoDetails rather than Error.
   */
  private fun drawCallDetails(drawState: DrawState?) =
    drawState?.let(NodeDetailsState::DrawCall) ?: NoDetails

  sealed interface NodeDetailsState {
    /**
     * The initial state, and the state while the stored path is null.
     */
    data object NoSelection : NodeDetailsState

    /** Details are being fetched. */
    data object Loading : NodeDetailsState

    /**
     * Holds the draw state found for the inspected command.
     */
    data class DrawCall(val drawState: DrawState) : NodeDetailsState

    /** The inspected command does not provide any details. */
    data object NoDetails : NodeDetailsState

    /** Fetching details failed unexpectedly. */
    data object Error : NodeDetailsState
  }
}
