/*
 * Records a one-frame vkcube capture on the fixture device through the GFXR recording manager,
 * then drives the old Draw Calls tab model over it. The recording steps run in a fixed order: set
 * up the device, start the activity, await the launch, then capture into a temporary directory.
 * Each step returns a deferred that is awaited before the next starts. The test then selects the
 * single draw, asks for its resources to be dumped and waits up to 60 s for selectedResources. It
 * checks the colour attachment's size and that the draw's API event is recorded as stored.
 */
package com.google.sherlock.frame.performance

import com.android.tools.profiler.core.CaptureOptions
import com.android.tools.profiler.core.LaunchTarget
import com.android.tools.profiler.tasks.frame.FrameProfilerCaptureOptions
import com.google.sherlock.frame.GfxrCaptureInfo
import com.google.sherlock.frame.data.FrameDebugger
import com.google.sherlock.workflow.StandInDeviceFixture
import com.google.sherlock.workflow.capture.recording.RecordingManagerService
import com.google.sherlock.workflow.capture.recording.replay.DumpedResources
import com.intellij.util.application
import java.io.File
import kotlin.test.assertEquals
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.BeforeClass
import org.junit.Test

/** The old Draw Calls tab on the vkcube capture: its draw calls, and the resources dumped for one on the stand-in device. */
class DrawCallsTabModelTest {
  companion object {
    /**
     * Starts the host application once for the class, before any test asks for a recording
     * manager.
     */
    @BeforeClass
    @JvmStatic
    fun start() = StandInDeviceFixture.startApplication()
  }

  /** A one-frame capture of the app, recorded on the stand-in device (bundled with its metadata). */
  private suspend fun recordFrame(): File {
    val options =
      FrameProfilerCaptureOptions(
        "frame",
        LaunchTarget.create(StandInDeviceFixture.GAME, "com.example.game.MainActivity"),
        CaptureOptions.StartTrigger.Manual,
        CaptureOptions.EndTrigger.AfterFrames(1),
      )
    val manager = application.getService(RecordingManagerService::class.java).getGfxrRecordingManager(StandInDeviceFixture.device(), options)
    manager.setUpDevice().await()
    manager.startActivity().await()
    manager.awaitLaunch().await()
    return manager.captureTrace(kotlin.io.path.createTempDirectory("traces").toFile()).await()
  }

  @Test
  fun dumpResourcesReplaysOnTheDeviceAndShowsTheColourAttachment(): Unit = runBlocking {
    StandInDeviceFixture.useDisplay()
    val capture = recordFrame()
    // The model's background work runs in its own scope, cancelled in finally, so a failing
    // assertion still stops the dump.
    val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    try {
      val model = DrawCallsTabModel(StandInDeviceFixture.project(), scope, FrameDebugger.create(capture), GfxrCaptureInfo(capture))
      // vkcube draws the cube once a frame.
      val drawCall = model.drawCalls.single()
      assertEquals("vkCmdDraw", drawCall.displayName)

      model.selectDrawCall(drawCall)
      model.dumpResources(drawCall)
      // selectedResources is awaited past its null values, bounded at 60 s.
      val resources = withTimeout(60.seconds) { model.selectedResources.filterNotNull().first() }
      val color = resources.attachments.single { it.type == DumpedResources.AttachmentType.COLOR }
      assertEquals(500 to 500, color.image.width to color.image.height)
      // dumpResourcesStored is read directly. Once the resources are shown, the set must hold
      // exactly this draw's apiEvent.
      assertEquals(setOf(drawCall.apiEvent), model.dumpResourcesStored.value)
    } finally {
      scope.cancel()
    }
  }
}
