package com.google.sherlock.workflow.capture.recording

import com.android.tools.profiler.core.CaptureOptions
import com.android.tools.profiler.core.LaunchTarget
import com.android.tools.profiler.tasks.frame.FrameProfilerCaptureOptions
import com.android.tools.profiler.tasks.system.PerfettoConfig
import com.android.tools.profiler.tasks.system.SystemProfilerCaptureOptions
import com.google.sherlock.common.awaitFirstState
import com.google.sherlock.frame.GfxrCaptureInfo
import com.google.sherlock.workflow.StandInDeviceFixture
import com.intellij.util.application
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Test
import perfetto.traceprocessor.TraceProcessor

/** Recordings on the stand-in device through the managers RecordingManagerService hands out. */
class RecordingManagerServiceTest {
  companion object {
    @BeforeClass
    @JvmStatic
    fun start() = StandInDeviceFixture.startApplication()
  }

  /**
   * A getter, so each use asks the application for the service again.
   */
  private val service get() = application.getService(RecordingManagerService::class.java)
  private val target = LaunchTarget.create(StandInDeviceFixture.GAME, "com.example.game.MainActivity")

  /** [create] once the device's slot is free (a finished manager frees it a moment later). */
  private suspend fun <T> acquire(create: () -> T): T {
    while (true) {
      // runCatching treats every exception from create as a busy slot and retries after 10 ms, so
      // the loop ends only when create returns a manager.
      runCatching(create).onSuccess { return it }
      delay(10.milliseconds)
    }
  }

  /**
   * The Perfetto config is built for the device's SDK version and the same end trigger the options
   * carry, so the two agree.
   */
  private fun systemTrace(endTrigger: CaptureOptions.EndTrigger) =
    SystemProfilerCaptureOptions(
      "system",
      target,
      CaptureOptions.StartTrigger.Manual,
      endTrigger,
      SystemProfilerCaptureOptions.PerfettoOptions(PerfettoConfig.createTraceConfig(StandInDeviceFixture.device().sdkVersion, endTrigger)),
    )

  @Test
  fun systemTraceRecordsTheLaunchedAppUntilStopped(): Unit = runBlocking {
    val device = StandInDeviceFixture.device()
    val manager = acquire { service.getPerfettoRecordingManager(device, systemTrace(CaptureOptions.EndTrigger.Manual)) }
    val dir = kotlin.io.path.createTempDirectory("traces").toFile()
    manager.setUpDevice().await()
    manager.startActivity().await()
    // captureTrace returns a deferred result at once, and the file is awaited only after stop.
    val trace = manager.captureTrace(dir)
    // Polls until recording has really begun, then lets it run 300 ms so the trace holds the
    // game's process before stop.
    while (manager.state.value != RecordingManager.State.CAPTURE_IN_PROGRESS) delay(10.milliseconds)
    delay(300.milliseconds)
    manager.stop().await()

    val file = trace.await()
    // The file name comes from the options' name, system, plus the .perfetto-trace extension.
    assertEquals(dir.resolve("system.perfetto-trace"), file)
    // The file can be ready before the manager reaches FINISHED, so the state is awaited
    // separately.
    manager.state.awaitFirstState(RecordingManager.State.FINISHED)
    val processes = TraceProcessor.open(file).use { tp -> tp.query("SELECT name FROM process").rows.map { it[0] } }
    assertContains(processes, StandInDeviceFixture.GAME)
  }

  @Test
  fun aDeviceHasOneRecordingAtATimeAndStopComesAfterTheStart(): Unit = runBlocking {
    val device = StandInDeviceFixture.device()
    val manager = acquire { service.getPerfettoRecordingManager(device, systemTrace(CaptureOptions.EndTrigger.Manual)) }
    // A second manager for the same device fails while the first one holds the slot.
    assertFailsWith<IllegalStateException> { service.getPerfettoRecordingManager(device, systemTrace(CaptureOptions.EndTrigger.Manual)) }
    manager.setUpDevice().await()
    // stop before any capture has started throws instead of returning a deferred result.
    assertFailsWith<IllegalStateException> { manager.stop() }
    // Disposing a manager that never recorded still brings it to FINISHED, which is what frees the
    // slot.
    manager.dispose()
    manager.state.awaitFirstState(RecordingManager.State.FINISHED)
    // The slot is free again once the first manager has finished.
    acquire { service.getPerfettoRecordingManager(device, systemTrace(CaptureOptions.EndTrigger.Manual)) }.dispose()
  }

  @Test
  fun frameCaptureOfTheAppIsPulledIntoABundleWithItsMetadata(): Unit = runBlocking {
    StandInDeviceFixture.useDisplay()
    val device = StandInDeviceFixture.device()
    // AfterFrames(1) ends the capture by itself, so this test never calls stop.
    val options = FrameProfilerCaptureOptions("frame", target, CaptureOptions.StartTrigger.Manual, CaptureOptions.EndTrigger.AfterFrames(1))
    val manager = acquire { service.getGfxrRecordingManager(device, options) }
    val dir = kotlin.io.path.createTempDirectory("traces").toFile()
    manager.setUpDevice().await()
    manager.startActivity().await()
    manager.awaitLaunch().await()
    val capture = manager.captureTrace(dir).await()

    // The capture goes into a bundle folder named after the options, frame, holding frame.gfxr.
    assertEquals(dir.resolve("frame/frame.gfxr"), capture)
    // The first four bytes must equal the ASCII text GFXR.
    assertTrue(capture.readBytes().copyOfRange(0, 4).contentEquals("GFXR".toByteArray()))
    assertEquals(StandInDeviceFixture.SERIAL, GfxrCaptureInfo(capture).metadata.deviceId)
    manager.state.awaitFirstState(RecordingManager.State.FINISHED)
  }
}
