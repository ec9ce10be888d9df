/*
 * Builds one draw inside a render pass inside a command buffer, and checks the dump config that
 * DumpResourcesFactory derives from a flattened command. For a draw in the primary buffer, the
 * config takes 10 from the buffer, 40 from the draw, and 30 and 50 from the render pass. For a
 * draw in a secondary buffer, the ordered events gain the secondary buffer's 20 and the draw moves
 * to that second group. The first group's attachments then become the secondary buffer's 35 and
 * 20. A command outside any render pass cannot be dumped.
 */
package com.google.sherlock.workflow.capture.recording.replay

import com.google.sherlock.frame.data.commandtree.CommandTree
import com.google.sherlock.frame.data.commandtree.CommandTreeNode
import com.google.sherlock.frame.dump.DumpResourcesConfig
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import org.junit.Test

class DumpResourcesFactoryTest {
  private val draw = CommandTreeNode.BasicCommand(40, "vkCmdDraw", isDrawCall = true)
  private val renderPass = CommandTreeNode.RenderPass(30, 50, listOf(draw))
  private val buffer = CommandTreeNode.CommandBuffer(60, 10, 55, 0xAB, listOf(renderPass))

  @Test
  fun aDrawInThePrimaryBufferIsDumpedAtItsRenderPass() {
    val config = DumpResourcesFactory.createConfigFor(CommandTree.FlattenedCommand(draw, null, renderPass, buffer, 60))
    assertEquals(DumpResourcesConfig(listOf(10), listOf(listOf(40)), listOf(listOf(listOf(30, 50))), listOf(60), listOf()), config)
  }

  @Test
  fun aDrawInASecondaryBufferIsDumpedThroughItsExecuteCommands() {
    val secondary = CommandTreeNode.SecondaryCommandBuffer(35, 0xCD, 20, 45, listOf(draw))
    val config = DumpResourcesFactory.createConfigFor(CommandTree.FlattenedCommand(draw, secondary, renderPass, buffer, 60))
    assertEquals(listOf(10, 20), config.orderedEvents)
    assertEquals(listOf(listOf(), listOf(40)), config.drawCallEvents)
    assertEquals(listOf(listOf(listOf(35, 20)), listOf()), config.attachmentsToDump)
  }

  @Test
  fun onlyDrawsInARenderPassCanBeDumped() {
    assertFailsWith<IllegalStateException> {
      // With no render pass in the flattened command, createConfigFor throws
      // IllegalStateException.
      DumpResourcesFactory.createConfigFor(CommandTree.FlattenedCommand(draw, null, null, buffer, 60))
    }
  }
}
