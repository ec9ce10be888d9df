/*
 * Drives FrameProfilerViewController against a real main window. Each test opens a temporary
 * directory as the project, copies the cube.gfxr resource into a subdirectory, and opens it as an
 * editor. It then lists, reads, changes and queries the open captures through the controller.
 * Window and project calls run on the Swing event thread through onEdt, and openProject must come
 * before openCapture because openCapture uses window. After every test, closeProject removes the
 * window, each capture's replay cache and the directory. The last test calls
 * FrameViewWriter.scrollRange directly and needs no window.
 */
package com.google.sherlock.ai.tools.frame

import com.android.tools.profiler.tasks.frame.replay.FrameReplayFiles
import com.android.tools.sherlock.common.ai.TabPlacement
import com.android.tools.sherlock.common.ai.frame.FrameProfilerToolException
import com.android.tools.sherlock.common.ai.frame.FrameProfilerViewController
import com.android.tools.sherlock.common.ai.frame.FrameQueryKind
import com.android.tools.sherlock.common.ai.frame.FrameTab
import com.android.tools.sherlock.common.ai.frame.FrameTaskStatus
import com.android.tools.sherlock.common.ai.frame.FrameViewChange
import com.android.tools.sherlock.common.system.perfetto.TimeSpan
import com.google.sherlock.frame.captureexplorer.GfxrCaptureExplorerModel
import com.google.sherlock.frame.editor.GfxrCaptureFileEditor
import com.intellij.ide.plugins.PluginXml
import com.intellij.idea.MainWindow
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import javax.swing.SwingUtilities
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Test

/** The assistant's controller over the captures open in the host's main window. */
class FrameProfilerViewControllerTest {
  private val plugin = PluginXml.load()
  private val dir = kotlin.io.path.createTempDirectory("captures").toFile()
  private val captures = mutableListOf<File>()
  private lateinit var window: MainWindow
  private lateinit var project: Project

  /**
   * Runs block on the Swing event thread and waits for it to finish. The result is kept in a
   * nullable var because invokeAndWait returns nothing, and the unchecked cast hands it back as T.
   */
  private fun <T> onEdt(block: () -> T): T {
    var result: T? = null
    SwingUtilities.invokeAndWait { result = block() }
    @Suppress("UNCHECKED_CAST") return result as T
  }

  /** Opens [dir] as the project in the main window, as File > Open does. */
  private fun openProject() {
    ApplicationManager.setApplication(Application(plugin.services("applicationService"), plugin))
    window = onEdt { MainWindow.getInstance(plugin) }
    project = onEdt { window.openProject(dir) }
  }

  private fun openCapture(subdir: String): GfxrCaptureFileEditor {
    // Each capture gets its own subdirectory, so two captures can share the name cube.gfxr. copyTo
    // throws if the target already exists, so one test can't reuse a subdir.
    val capture = File(javaClass.getResource("/cube.gfxr")!!.toURI()).copyTo(dir.resolve("$subdir/cube.gfxr"))
    // Remembered so closeProject can delete the replay cache of every capture opened.
    captures += capture
    // The cast expects the GFXR capture to open in a GfxrCaptureFileEditor; any other editor type
    // throws ClassCastException here.
    return onEdt { window.openFile(VirtualFile(capture)) } as GfxrCaptureFileEditor
  }

  @After
  fun closeProject() {
    // Guarded because window is lateinit and is never set when a test fails before openProject or,
    // as in the scroll test, never calls it.
    if (::window.isInitialized) onEdt { window.closeProject(); window.dispose() }
    captures.forEach { FrameReplayFiles.cacheDir(it).deleteRecursively() }
    dir.deleteRecursively()
  }

  @Test
  fun listsReadsAndSwitchesTheOpenCapture() = runBlocking<Unit> {
    openProject()
    val editor = openCapture("a")
    val controller = FrameProfilerViewController.getInstance(project)

    // single() also checks that exactly one capture is listed. That capture is both the default
    // target and the selected tab.
    val capture = controller.listOpenCaptures().single()
    assertEquals("cube.gfxr", capture.captureId)
    assertTrue(capture.isDefaultTarget)
    assertEquals(TabPlacement.SELECTED, capture.tabPlacement)

    // A null id means the default target, here the only capture.
    val view = controller.getView(null)
    assertEquals(FrameTab.PERFORMANCE, view.state.mainTab)
    assertEquals(listOf(FrameTab.PERFORMANCE, FrameTab.FRAME_INSPECTOR), view.state.openBottomTabs)
    // No device: the tasks wait for the capture's device.
    val timing = view.tasks.single { it.task.name == "FRAME_TIMING" }
    assertEquals(FrameTaskStatus.NOT_STARTED, timing.status)
    assertContains(timing.message!!, "the capture device is not connected")

    // setView returns the steps it applied, as readable sentences, together with the resulting
    // view state.
    val result = controller.setView(capture.captureId, FrameViewChange(tab = FrameTab.FRAME_INSPECTOR))
    assertEquals(listOf("Showed the frame_inspector tab."), result.applied)
    assertEquals(FrameTab.FRAME_INSPECTOR, result.state.mainTab)
    // The editor's explorer model changes after setView returns, so the test waits up to 5 seconds
    // on its tab flow. The controller's FRAME_INSPECTOR tab shows up there as FRAME_DEBUGGER.
    withTimeout(5_000) { editor.model.captureExplorerModel.selectedTab.first { it == GfxrCaptureExplorerModel.Tab.FRAME_DEBUGGER } }

    // The last argument limits the Device Information table to the named rows, so Capture File is
    // present and Device Model must be absent.
    val section = controller.query(null, FrameQueryKind.DEVICE_INFORMATION, listOf("Capture File")).section
    assertEquals("## Device Information", section.lines().first())
    assertContains(section, "| Capture File | cube.gfxr |")
    assertTrue("Device Model" !in section)
  }

  @Test
  fun aRequestWithoutAnIdGoesToTheCaptureSelectedLast() = runBlocking<Unit> {
    openProject()
    openCapture("a")
    openCapture("b")
    val controller = FrameProfilerViewController.getInstance(project)
    // The second tab with the same name gets its own id; the selected one is the target.
    val (first, second) = controller.listOpenCaptures()
    // The first capture keeps the bare file name, and the duplicate gets a numbered suffix.
    assertEquals("cube.gfxr (capture 2)", second.captureId)
    assertEquals(listOf(false, true), listOf(first.isDefaultTarget, second.isDefaultTarget))

    // Another editor takes the focus: the capture selected last stays the target.
    dir.resolve("notes.txt").writeText("notes")
    // Opening a text file moves the selection off both capture tabs.
    onEdt { window.openFile(VirtualFile(dir.resolve("notes.txt"))) }
    // The default target stays b, the capture selected last, even though another editor now has
    // the focus.
    assertEquals(dir.resolve("b/cube.gfxr").path, controller.getView(null).capture.path)
    // The capture's tab is still open but no longer selected.
    assertEquals(TabPlacement.BACKGROUND, controller.listOpenCaptures()[1].tabPlacement)

    // Ids must match in full; the bare prefix 'cube' matches neither capture.
    val unknown = assertFailsWith<FrameProfilerToolException> { controller.getView("cube") }
    assertEquals("No open capture has the id 'cube'.", unknown.message)
  }

  @Test
  fun changesThatDoNotFitFailAndLeaveTheViewAsItIs() = runBlocking<Unit> {
    openProject()
    openCapture("a")
    val controller = FrameProfilerViewController.getInstance(project)
    // Local suspend helper that expects setView on the default target to throw and returns the
    // exception's message.
    suspend fun failure(change: FrameViewChange) =
      assertFailsWith<FrameProfilerToolException> { controller.setView(null, change) }.message!!

    // A change with every field null is rejected.
    assertEquals("Set at least one field of the view to change.", failure(FrameViewChange()))
    // A counter only applies on the performance tab, so pairing it with FRAME_INSPECTOR is
    // rejected.
    assertContains(failure(FrameViewChange(tab = FrameTab.FRAME_INSPECTOR, counter = "x")), "are on the performance tab")
    // Selecting render stage 1 needs a filled Render Stages table, and that table is empty while
    // the device tasks haven't run.
    assertContains(failure(FrameViewChange(renderStage = 1)), "The Render Stages table is empty. Did not run")
    assertEquals("Set both visibleStartNs and visibleEndNs.", failure(FrameViewChange(visibleStartNs = 5)))
    // After four rejected changes the main tab is still PERFORMANCE, so none of them applied part
    // of its change.
    assertEquals(FrameTab.PERFORMANCE, controller.getView(null).state.mainTab)
  }

  @Test
  fun scrollingKeepsTheWidthAndStaysInTheTrace() {
    val trace = TimeSpan(0, 1_000)
    // A 40 ns window asked to show 100..200 is centred on the midpoint 150, and 150 ± 20 gives
    // 130..170.
    assertEquals(TimeSpan(130, 170), FrameViewWriter.scrollRange(TimeSpan(0, 40), TimeSpan(100, 200), trace))
    // Centring on the midpoint 1095 would pass the trace end at 1000, so the 40 ns window is
    // pinned to end there, giving 960..1000.
    assertEquals(TimeSpan(960, 1_000), FrameViewWriter.scrollRange(TimeSpan(0, 40), TimeSpan(990, 1_200), trace))
  }
}
