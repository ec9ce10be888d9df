/*
 * Builds an OldDebuggerTabModel on a fresh conversion of cube.gfxr and drives it the way the UI
 * would. It runs a search through the navigator, then selects vkCmdBindPipeline, which fills
 * pipelineStagesModel. It then switches the shared ShaderViewModel's format, which updates each
 * shader viewer's text. Results arrive on flows computed in the Default-dispatcher scope, so every
 * step waits with a 10-second timeout. finally cancels the scope and deletes the temporary
 * directory even when an assertion fails.
 */
package com.google.sherlock.frame.debugger

import com.google.sherlock.frame.data.FrameDebugger
import com.google.sherlock.frame.data.commandtree.CommandTreeNode
import com.google.sherlock.frame.data.shaders.ShaderFormat
import com.google.sherlock.frame.pipelines.StageDescription
import com.google.sherlock.frame.pipelines.stages.FragmentShader
import com.google.sherlock.frame.pipelines.stages.Rasterize
import com.google.sherlock.frame.pipelines.stages.VertexInput
import com.google.sherlock.frame.pipelines.stages.VertexShader
import com.google.sherlock.frame.vulkan.enums.VkPrimitiveTopology
import com.intellij.openapi.project.Project
import java.io.File
import kotlin.test.assertEquals
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Test

/** The old debugger tab on the vkcube capture: search, the bound pipeline's stages, the shader texts. */
class OldDebuggerTabModelTest {
  @Test
  fun searchFindsTheDrawAndTheBoundPipelineShowsItsStagesAndShaderTexts() = runBlocking {
    val dir = kotlin.io.path.createTempDirectory("capture").toFile()
    val scope = CoroutineScope(Dispatchers.Default)
    try {
      val capture = File(javaClass.getResource("/cube.gfxr")!!.toURI()).copyTo(dir.resolve("cube.gfxr"))
      val shaderViewModel = ShaderViewModel()
      // The test keeps the ShaderViewModel it passes in, so it can change the format that the
      // viewer models created later follow.
      val model = OldDebuggerTabModel(Project(dir.path, emptyMap()), scope, FrameDebugger.create(capture), shaderViewModel)
      val navigator = model.navigatorModel

      navigator.onSearchChange("draw")
      // searchMatches fills asynchronously; first waits for the first non-empty result.
      val matches = withTimeout(10_000) { navigator.searchMatches.first { it.isNotEmpty() } }
      // The matches include parent nodes too, so only the basic commands are checked by function
      // name.
      assertEquals(setOf("vkCmdDraw"), matches.filterIsInstance<CommandTreeNode.BasicCommand>().map { it.functionName }.toSet())
      // The one recorded command buffer is submitted in each of the five frames.
      assertEquals(5, navigator.commandTree.roots.count { it in matches })

      // Selecting the bind command makes its pipeline the one the stages model describes.
      val bind = navigator.commandTree.flattenedCommands.first { it.command.functionName == "vkCmdBindPipeline" }.command
      navigator.selectCommand(bind)
      // pipelineStagesModel stays null until a pipeline is selected.
      val stages = withTimeout(10_000) { model.pipelineStagesModel.filterNotNull().first() }
      // Every stage except the geometry shader is enabled for this pipeline.
      assertEquals(
        StageDescription.entries - StageDescription.GEOMETRY_SHADER,
        StageDescription.entries.filter { stages.isEnabled(it) },
      )
      val pipeline = stages.pipeline
      val vertexInput = pipeline.getStage(StageDescription.VERTEX_INPUT) as VertexInput
      assertEquals(VkPrimitiveTopology.VK_PRIMITIVE_TOPOLOGY_TRIANGLE_LIST, vertexInput.inputAssembly.topology)
      assertEquals(1.0f, (pipeline.getStage(StageDescription.RASTERIZE) as Rasterize).drawSettings.lineWidth)

      // Viewer models are built from the stage objects, and their text follows the shared format.
      val vertex = stages.createShaderViewerModel(pipeline.getStage(StageDescription.VERTEX_SHADER) as VertexShader)
      val fragment = stages.createShaderViewerModel(pipeline.getStage(StageDescription.FRAGMENT_SHADER) as FragmentShader)
      // For each format, one snippet expected in the vertex shader text and one in the fragment
      // shader text.
      val expected =
        mapOf(
          ShaderFormat.SPIRV to listOf("OpEntryPoint Vertex", "OpEntryPoint Fragment"),
          ShaderFormat.GLSL to listOf("gl_Position", "uFragColor ="),
          ShaderFormat.HLSL to listOf("SV_VertexID", "SV_Target0"),
          ShaderFormat.METAL to listOf("vertex main0_out main0", "fragment main0_out main0"),
        )
      // Formats are set one at a time, and both texts are awaited before the next switch, so text
      // from an earlier format can't pass a later check.
      for ((format, texts) in expected) {
        shaderViewModel.setFormat(format)
        withTimeout(10_000) { vertex.text.first { texts[0] in it } }
        withTimeout(10_000) { fragment.text.first { texts[1] in it } }
      }
    } finally {
      scope.cancel()
      dir.deleteRecursively()
    }
  }
}
