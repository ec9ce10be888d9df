/*
 * Renders the navigator with Compose under the IntUi theme. It checks that a search expands every
 * place where a shared command list appears. Both frames build their command buffers from the same
 * commands list, so equal bind and draw nodes sit under two frames. After "draw" is typed into
 * searchTextFieldState, each command must show twice rather than once.
 */
package com.google.sherlock.frame.navigation

import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.google.sherlock.frame.data.FrameDebugger
import com.google.sherlock.frame.data.commandtree.CommandTree
import com.google.sherlock.frame.data.commandtree.CommandTreeNode
import com.google.sherlock.frame.data.shaders.ShaderSet
import com.google.sherlock.frame.data.source.empty.EmptyPipelineDataSource
import com.google.sherlock.frame.data.source.empty.EmptyStateInfoDataSource
import com.google.sherlock.frame.data.sql.source.SqlVulkanDataSource
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.jetbrains.jewel.intui.standalone.theme.IntUiTheme
import org.junit.After
import org.junit.Rule
import org.junit.Test

class GfxrCommandNavigatorTest {
  @get:Rule val rule = createComposeRule()
  private val scope = CoroutineScope(Dispatchers.Unconfined)

  @After
  fun cancel() = scope.cancel()

  /** One recorded command buffer submitted in two frames: its commands stand (equal) in both. */
  @Test
  fun searchOpensEveryPlaceOfACommandBufferSubmittedTwice() {
    val commands = listOf(CommandTreeNode.BasicCommand(2, "vkCmdBindPipeline", false), CommandTreeNode.BasicCommand(3, "vkCmdDraw", true))
    // present fills both first Frame arguments, and submit gives the ids of the submit, the batch
    // and the buffer. Two frames thus get distinct ids around identical commands.
    fun frame(present: Int, submit: Int) =
      CommandTreeNode.Frame(present, present, listOf(CommandTreeNode.QueueSubmit(submit, listOf(
        CommandTreeNode.QueueSubmitBatch(submit, listOf(CommandTreeNode.CommandBuffer(submit, 1, 4, 0xA, commands)))))))
    val tree = CommandTree(listOf(frame(6, 5), frame(8, 7)))
    val model =
      GfxrCommandNavigatorModel(
        Project("/tmp", emptyMap()),
        scope,
        FrameDebugger.FrameInfo(SqlVulkanDataSource(tree, EmptyPipelineDataSource, EmptyStateInfoDataSource), ShaderSet()),
      )
    rule.setContent { IntUiTheme { GfxrCommandNavigator(model) } }

    // The text is set inside runOnIdle. The node queries after it run once Compose is idle again.
    rule.runOnIdle { model.searchTextFieldState.setTextAndPlaceCursorAtEnd("draw") }
    rule.onAllNodesWithText("vkCmdDraw").assertCountEquals(2)
    // The bind does not match "draw", but it appears twice: it sits in both buffers that open for
    // the draw.
    rule.onAllNodesWithText("vkCmdBindPipeline").assertCountEquals(2)
  }
}
