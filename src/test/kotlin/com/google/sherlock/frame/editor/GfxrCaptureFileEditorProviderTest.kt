/*
 * Drives the capture editor on a copy of the vkcube capture. The provider is found through the
 * plugin's fileEditorProvider registrations and checked to accept the file. Its editor's model
 * then exposes the capture explorer. The first test selects the frame debugger tab, waits for its
 * model to load, walks the command tree to the first draw, inspects it and reads the vertex input
 * stage. The second test puts a plain file where the cache directory goes, so both debugger tabs
 * end in Loadable.Failed. Each test owns a temporary directory, and in finally it disposes the
 * editor and deletes the cache and the directory, whatever the outcome.
 */
package com.google.sherlock.frame.editor

import com.android.tools.profiler.tasks.frame.replay.FrameReplayFiles
import com.google.sherlock.common.Loadable
import com.google.sherlock.frame.captureexplorer.GfxrCaptureExplorerModel.Tab
import com.google.sherlock.frame.debugger.drawcalls.details.NodeDetailsModel.NodeDetailsState
import com.google.sherlock.frame.debugger.drawcalls.navigation.CommandTreeNode
import com.google.sherlock.frame.pipelines.StageDescription
import com.google.sherlock.frame.pipelines.stages.VertexInput
import com.google.sherlock.frame.vulkan.enums.VkPrimitiveTopology
import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Test

/** Opening the vkcube capture the way the host does: the registered provider's editor and its explorer model. */
class GfxrCaptureFileEditorProviderTest {
  /**
   * The host application is installed once per JVM. A throwing getApplication means none is set
   * yet, so one is built from the applicationService entries of the plugin XML. Later test classes
   * in the same JVM skip this.
   */
  init {
    if (runCatching { ApplicationManager.getApplication() }.isFailure) {
      ApplicationManager.setApplication(Application(PluginXml.load().services("applicationService")))
    }
  }

  /**
   * Pre-order walk: a node comes before its children, so first below finds the earliest vkCmdDraw
   * in tree order. The recursion is as deep as the tree.
   */
  private fun CommandTreeNode.walk(): Sequence<CommandTreeNode> = sequenceOf(this) + children.asSequence().flatMap { it.walk() }

  @Test
  fun theEditorShowsTheTabsAndInspectsTheDraw() = runBlocking<Unit> {
    val dir = kotlin.io.path.createTempDirectory("capture").toFile()
    // The capture is copied out of the resources, so its cache and the temporary directory can be
    // deleted afterwards without touching the resource itself.
    val capture = File(javaClass.getResource("/cube.gfxr")!!.toURI()).copyTo(dir.resolve("cube.gfxr"))
    val project = Project(dir.path, emptyMap())
    // The provider the host finds registered for the capture.
    val provider =
      PluginXml.load().extensions("fileEditorProvider").map { Class.forName(it.getValue("implementation")).getDeclaredConstructor().newInstance() }
        .filterIsInstance<GfxrCaptureFileEditorProvider>().single()
    assertTrue(provider.accept(project, VirtualFile(capture)))
    // The same name with an upper-case extension is rejected. That file is never created on disk.
    assertFalse(provider.accept(project, VirtualFile(dir.resolve("cube.GFXR"))))
    val editor = provider.createEditor(project, VirtualFile(capture)) as GfxrCaptureFileEditor
    try {
      val explorer = editor.model.captureExplorerModel
      // The tab list and its order are fixed, with the performance tab first.
      assertEquals(listOf(Tab.PERFORMANCE, Tab.FRAME_DEBUGGER, Tab.OLD_DEBUGGER, Tab.OLD_DRAW_CALLS), explorer.tabs)
      explorer.selectTab(Tab.FRAME_DEBUGGER)
      assertEquals(Tab.FRAME_DEBUGGER, explorer.viewDropdownModel.selectedItem.value)
      // selectTab updates the dropdown at once, as checked above. selectedTab is a flow, so it is
      // awaited, bounded at 5 s, rather than read.
      withTimeout(5_000) { explorer.selectedTab.first { it == Tab.FRAME_DEBUGGER } }

      // The frame debugger model starts out not loaded. filterIsInstance skips every emission
      // until the first Loaded, and the wait is bounded at 60 s.
      val inspector = withTimeout(60_000) { explorer.frameDebuggerTabModel.filterIsInstance<Loadable.Loaded<*>>().first() }.value
      val drawCalls = (inspector as com.google.sherlock.frame.debugger.FrameDebuggerTabModel).drawCallsTabModel
      val root = withTimeout(30_000) { drawCalls.navigatorModel.treeRoot.filterNotNull().first() }
      val draw = root.walk().first { it.displayText.startsWith("vkCmdDraw") }
      drawCalls.nodeDetailsModel.inspect(draw)
      // inspect starts the lookup, and the state is awaited until it becomes a DrawCall. Any other
      // state emitted first is skipped.
      val details = withTimeout(30_000) { drawCalls.nodeDetailsModel.state.filterIsInstance<NodeDetailsState.DrawCall>().first() }
      val vertexInput = details.drawState.pipeline.getStage(StageDescription.VERTEX_INPUT) as VertexInput
      assertEquals(VkPrimitiveTopology.VK_PRIMITIVE_TOPOLOGY_TRIANGLE_LIST, vertexInput.inputAssembly.topology)
      // The old draw calls tab is expected to be loaded by this point, so a short bound is used.
      withTimeout(5_000) { explorer.oldDrawCallsTabModel.filterIsInstance<Loadable.Loaded<*>>().first() }
    } finally {
      // The editor is disposed before the cache and the directory it reads from are deleted.
      Disposer.dispose(editor)
      FrameReplayFiles.cacheDir(capture).deleteRecursively()
      dir.deleteRecursively()
    }
  }

  @Test
  fun aCaptureWhoseCacheCannotBeMadeFailsItsTabs() = runBlocking<Unit> {
    val dir = kotlin.io.path.createTempDirectory("capture").toFile()
    val capture = File(javaClass.getResource("/cube.gfxr")!!.toURI()).copyTo(dir.resolve("cube.gfxr"))
    // A file where the capture's cache directory goes: its trace directory can't be created.
    val cacheDir = FrameReplayFiles.cacheDir(capture).apply { parentFile.mkdirs(); writeText("") }
    // The provider is constructed directly here; finding it through its registration is covered by
    // the first test.
    val editor = GfxrCaptureFileEditorProvider().createEditor(Project(dir.path, emptyMap()), VirtualFile(capture)) as GfxrCaptureFileEditor
    try {
      val failed = withTimeout(30_000) { editor.model.captureExplorerModel.frameDebuggerTabModel.filterIsInstance<Loadable.Failed>().first() }
      // The failure message comes from creating a directory under the path that is blocked by a
      // file.
      assertContains(failed.error.message!!, "Failed to create temp directory")
      // The old debugger tab must fail as well, not only the frame debugger tab.
      withTimeout(5_000) { editor.model.captureExplorerModel.oldDebuggerTabModel.filterIsInstance<Loadable.Failed>().first() }
    } finally {
      Disposer.dispose(editor)
      // cacheDir is a plain file here, so delete() is enough. It is removed on its own, in
      // addition to dir.
      cacheDir.delete()
      dir.deleteRecursively()
    }
  }
}
