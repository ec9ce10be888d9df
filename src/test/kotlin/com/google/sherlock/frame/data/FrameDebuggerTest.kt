/*
 * Runs FrameDebugger.create once for the whole class on a fresh copy of the bundled capture and
 * stores the result in the companion's dir and info, which every test reads and none changes. The
 * first four tests check the data sources on that shared result: the draw and state trees, the
 * draw state, the render passes and the shaders. The last test builds a second, separate result
 * from a file that is not a capture.
 */
package com.google.sherlock.frame.data

import com.google.sherlock.frame.data.draw.DynamicState
import com.google.sherlock.frame.data.execution.commands.CommandExecutionTree
import com.google.sherlock.frame.data.shaders.ShaderFormat
import com.google.sherlock.frame.pipelines.StageDescription
import com.google.sherlock.frame.pipelines.stages.VertexInput
import com.google.sherlock.frame.data.source.empty.EmptyExecutionTreeDataSource
import com.google.sherlock.frame.vulkan.enums.VkAttachmentLoadOp
import com.google.sherlock.frame.vulkan.enums.VkAttachmentStoreOp
import com.google.sherlock.frame.vulkan.enums.VkFormat
import com.google.sherlock.frame.vulkan.enums.VkPrimitiveTopology
import java.io.File
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test

/** Converts the vkcube capture (5 frames, one render pass, one pipeline) once and reads every source. */
class FrameDebuggerTest {
  companion object {
    private lateinit var dir: File
    private lateinit var info: FrameDebugger.FrameInfo

    @BeforeClass
    @JvmStatic
    fun convert() = runBlocking {
      dir = kotlin.io.path.createTempDirectory("capture").toFile()
      // The !! throws NullPointerException if the resource is absent from the test classpath.
      // copyTo into the new temp directory cannot hit an existing target.
      val capture = File(FrameDebuggerTest::class.java.getResource("/cube.gfxr")!!.toURI()).copyTo(dir.resolve("cube.gfxr"))
      System.setProperty("sherlock.flag.developmentDebugMode", "true")
      // The finally block clears the property even when create throws, so later test classes run
      // without it.
      try {
        info = FrameDebugger.create(capture)
      } finally {
        System.clearProperty("sherlock.flag.developmentDebugMode")
      }
    }

    @AfterClass
    @JvmStatic
    fun cleanUp() {
      // Also removes the notes.gfxr file that the last test writes into the same directory.
      dir.deleteRecursively()
    }
  }

  @Test
  fun drawTreeNestsTheDrawUnderPresentSubmitBufferAndRenderPass() = runBlocking {
    val tree = assertNotNull(info.executionTrees.loadDrawTree())
    // single() fails unless all primary command buffers of all submits hold exactly one render
    // pass between them.
    val renderPass = tree.submits.flatMap { it.primaryCommandBuffers }.flatMap { it.children }
      .filterIsInstance<CommandExecutionTree.RenderPass>().single()
    val draw = renderPass.children.filterIsInstance<CommandExecutionTree.Command>().single()
    // Checks the order of the api events: the render pass begins before the draw, and the draw
    // comes before the present.
    assertTrue(tree.vkQueuePresent > draw.apiEvent && draw.apiEvent > renderPass.vkCmdBeginRenderPass)
    assertNotNull(info.executionTrees.loadStateTree(tree))

    val dump = assertNotNull(info.drawCommandTreeTextFile).readText()
    val depth = listOf("vkQueuePresentKHR", "vkQueueSubmit", "vkBeginCommandBuffer", "vkCmdBeginRenderPass", "vkCmdDraw")
      .map { name -> dump.lines().first { name in it }.indexOf(name) }
    assertEquals(depth.sorted(), depth)
    assertContains(dump, "State: PIPELINE_BINDING")
    assertTrue(assertNotNull(info.commandTreeTextFile).readText().contains("vkCmdBindPipeline"))
    assertEquals(5, info.vulkan.commandTree.roots.size)
  }

  @Test
  fun drawStateHoldsPipelineViewportAndShaderStages() = runBlocking {
    // Picks the first vkCmdDraw in flattened order across all roots.
    val draw = info.vulkan.commandTree.flattenedCommands.first { it.command.functionName == "vkCmdDraw" }
    // Draw states are looked up by the draw command's api event.
    val state = assertNotNull(info.drawStates.get(draw.command.apiEvent))
    val vertexInput = assertNotNull(state.pipeline.getStage(StageDescription.VERTEX_INPUT) as? VertexInput)
    assertEquals(VkPrimitiveTopology.VK_PRIMITIVE_TOPOLOGY_TRIANGLE_LIST, vertexInput.inputAssembly.topology)
    assertEquals(listOf(37L, 38L), state.shaderStages.map { it.moduleHandle })
    assertEquals(2, state.framebuffer.images.size)
    val viewport = state.dynamicStates.filterIsInstance<DynamicState.Viewport>().single().viewports.single()
    assertEquals(500f, viewport.width)
    assertEquals(1, state.dynamicStates.filterIsInstance<DynamicState.Scissor>().size)
    // If withHandle finds nothing, ?. gives null and the equality fails, so this proves the lookup
    // by handle works both ways.
    assertEquals(state.pipeline.handle, info.vulkan.pipelines.withHandle(state.pipeline.handle)?.handle)
  }

  @Test
  fun renderPassListsItsAttachmentsWithLoadAndStoreOps() = runBlocking {
    val pass = info.renderPasses.getAll().single()
    // The order is checked too: the B8G8R8A8 attachment is at index 0 and the D16 attachment at
    // index 1.
    assertEquals(listOf(VkFormat.VK_FORMAT_B8G8R8A8_UNORM, VkFormat.VK_FORMAT_D16_UNORM), pass.attachments.map { it.format })
    assertEquals(VkAttachmentLoadOp.VK_ATTACHMENT_LOAD_OP_CLEAR, pass.attachments[0].loadOp)
    assertEquals(VkAttachmentStoreOp.VK_ATTACHMENT_STORE_OP_DONT_CARE, pass.attachments[1].storeOp)
    assertEquals(1, pass.drawCount)
  }

  @Test
  fun shadersAreExtractedAndDecompiled() = runBlocking {
    // The same 37 and 38 that appear as module handles in the draw state serve as shader ids here.
    val vertexGlsl = info.shaders.readText(37, ShaderFormat.GLSL)
    assertContains(vertexGlsl, "void main()")
    // Vulkan GLSL: the vertex index keeps its Vulkan name.
    assertContains(vertexGlsl, "gl_VertexIndex")
    assertContains(info.shaders.readText(38, ShaderFormat.SPIRV), "OpEntryPoint Fragment")
    // An unknown shader id gives a message text rather than an exception.
    assertEquals("File not found: sh99", info.shaders.readText(99, ShaderFormat.GLSL))
  }

  @Test
  fun aFileThatIsNotACaptureGivesTheEmptySources() = runBlocking {
    val notCapture = dir.resolve("notes.gfxr").apply { writeText("not a capture") }
    val empty = FrameDebugger.create(notCapture)
    // assertSame checks identity with the shared EmptyExecutionTreeDataSource object, not just an
    // equal value.
    assertSame(EmptyExecutionTreeDataSource, empty.executionTrees)
    assertNull(empty.drawStates.get(1))
    assertTrue(empty.renderPasses.getAll().isEmpty())
    assertTrue(empty.vulkan.commandTree.roots.isEmpty())
  }
}
