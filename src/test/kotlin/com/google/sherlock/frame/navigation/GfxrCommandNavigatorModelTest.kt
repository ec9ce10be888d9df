/*
 * Checks the search in GfxrCommandNavigatorModel on a hand-built tree with one frame. The chain
 * runs frame, queue submit, batch, command buffer; the buffer holds a bind and a render pass, and
 * the render pass holds a draw. The model's scope runs on Dispatchers.Unconfined, so
 * onSearchChange updates searchMatches before it returns. Each test can therefore read the result
 * at once, and the scope is cancelled after every test.
 */
package com.google.sherlock.frame.navigation

import com.google.sherlock.frame.data.FrameDebugger
import com.google.sherlock.frame.data.commandtree.CommandTree
import com.google.sherlock.frame.data.commandtree.CommandTreeNode
import com.google.sherlock.frame.data.shaders.ShaderSet
import com.google.sherlock.frame.data.source.empty.EmptyPipelineDataSource
import com.google.sherlock.frame.data.source.empty.EmptyStateInfoDataSource
import com.google.sherlock.frame.data.sql.source.SqlVulkanDataSource
import com.intellij.openapi.project.Project
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Test

/** The search rules: at least four characters after trimming, any case, ancestors of a hit included. */
class GfxrCommandNavigatorModelTest {
  /**
   * The bind is a sibling of the render pass under the command buffer. It lies off the draw's
   * chain of ancestors, so it must never match.
   */
  private val bind = CommandTreeNode.BasicCommand(2, "vkCmdBindPipeline", false)
  private val draw = CommandTreeNode.BasicCommand(4, "vkCmdDraw", true)
  private val renderPass = CommandTreeNode.RenderPass(3, 5, listOf(draw))
  private val buffer = CommandTreeNode.CommandBuffer(9, 1, 8, 0xA, listOf(bind, renderPass))
  private val batch = CommandTreeNode.QueueSubmitBatch(9, listOf(buffer))
  private val submit = CommandTreeNode.QueueSubmit(9, listOf(batch))
  private val frame = CommandTreeNode.Frame(10, 0, listOf(submit))

  private val scope = CoroutineScope(Dispatchers.Unconfined)
  private val model =
    GfxrCommandNavigatorModel(
      Project("/tmp", emptyMap()),
      scope,
      FrameDebugger.FrameInfo(
        SqlVulkanDataSource(CommandTree(listOf(frame)), EmptyPipelineDataSource, EmptyStateInfoDataSource),
        ShaderSet(),
      ),
    )

  @After
  fun cancel() = scope.cancel()

  /** The scope is unconfined, so the matches follow the search text before this returns. */
  private fun search(text: String): Set<CommandTreeNode> {
    model.onSearchChange(text)
    return model.searchMatches.value
  }

  @Test
  fun aMatchBringsItsAncestorsButNotItsSiblings() {
    // The mixed-case query still matches vkCmdDraw. The result is the draw plus its whole chain of
    // ancestors up to the frame: six nodes.
    assertEquals(setOf(frame, submit, batch, buffer, renderPass, draw), search("cmdDRAW"))
    assertTrue(model.isSearchMatch(draw))
    assertFalse(model.isSearchMatch(bind))
  }

  @Test
  fun fewerThanFourCharactersAfterTrimmingMatchNothing() {
    // Trimming leaves three characters, below the four-character minimum. So nothing matches, even
    // though the text occurs in vkCmdDraw.
    assertEquals(emptySet(), search("  Dra  "))
    assertFalse(model.isSearchMatch(draw))
    // Trimmed to four characters, the query matches. Keeping only BasicCommand drops the ancestors
    // and shows that the bind is not a hit.
    assertEquals(setOf(draw), search(" draw ").filterIsInstance<CommandTreeNode.BasicCommand>().toSet())
  }
}
