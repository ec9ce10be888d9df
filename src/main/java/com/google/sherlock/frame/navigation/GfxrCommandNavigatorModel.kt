/*
 * Holds search and selection state for a command tree. Search text becomes a SearchText, and each
 * change recomputes the set of every node on a path to a matching BasicCommand. Selecting a node,
 * either directly or by API event number, likewise yields the nodes on the path from its root.
 * Both derived sets are built with mapToStateFlow on the model's scope.
 */
package com.google.sherlock.frame.navigation

import androidx.compose.foundation.text.input.TextFieldState
import com.google.sherlock.common.mapToStateFlow
import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.data.FrameDebugger
import com.google.sherlock.frame.data.commandtree.CommandTree
import com.google.sherlock.frame.data.commandtree.CommandTreeNode
import com.google.sherlock.frame.data.commandtree.CommandTreeNode.BasicCommand
import com.google.sherlock.frame.data.commandtree.CommandTreePathing
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.collections.buildSet

class GfxrCommandNavigatorModel(
  override val project: Project,
  override val scope: CoroutineScope,
  frameInfo: FrameDebugger.FrameInfo,
) : BaseModel {
  val commandTree: CommandTree = frameInfo.vulkan.commandTree
  val searchTextFieldState = TextFieldState()
  private val _searchText = MutableStateFlow(SearchText.empty)
  val searchText: StateFlow<SearchText> = _searchText.asStateFlow()
  val searchMatches: StateFlow<Set<CommandTreeNode>> =
    searchText.mapToStateFlow(scope) { text ->
      buildSet {
        commandTree.roots.forEach { root ->
          CommandTreePathing.forEachPath(root) { path ->
            val node = path.last()
            // Only BasicCommand leaves of each path are tested.
            if (node is BasicCommand && text.isMatch(node.functionName)) {
              // The whole path is added, so the ancestors of a match are included; the set
              // collapses shared ancestors.
              addAll(path)
            }
          }
        }
      }
    }

  private val _selectedCommand = MutableStateFlow<CommandTreeNode?>(null)
  val selectedCommand: StateFlow<CommandTreeNode?> = _selectedCommand.asStateFlow()
  val selectedCommandAndParents: StateFlow<Set<CommandTreeNode>> =
    _selectedCommand.mapToStateFlow(scope) { selected ->
      if (selected != null) createPathTo(selected) else emptySet()
    }

  fun selectCommand(command: CommandTreeNode) {
    _selectedCommand.value = command
  }

  /**
   * With singleOrNull, a missing or duplicated apiEvent clears the selection to null instead of
   * picking one.
   */
  fun selectCommand(apiEvent: Int) {
    _selectedCommand.value =
      commandTree.flattenedCommands.singleOrNull { it.command.apiEvent == apiEvent }?.command
  }

  fun onSearchChange(searchText: String) {
    // With a minimum length of 4 after trimming, "vk" matches nothing while "vkCmd" can match.
    _searchText.value = SearchText(searchText, 4)
  }

  fun isSearchMatch(node: BasicCommand): Boolean {
    return _searchText.value.isMatch(node.functionName)
  }

  /**
   * The first root whose path search is non-empty wins; a node under no root yields an empty set.
   */
  private fun createPathTo(selected: CommandTreeNode): Set<CommandTreeNode> {
    commandTree.roots.forEach { root ->
      val path = CommandTreePathing.findFirstPath(root, selected)
      if (path.isNotEmpty()) return path.toSet()
    }
    return emptySet()
  }
}
