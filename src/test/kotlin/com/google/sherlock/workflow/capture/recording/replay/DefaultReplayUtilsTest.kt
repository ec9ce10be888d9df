package com.google.sherlock.workflow.capture.recording.replay

import com.google.sherlock.workflow.StandInDeviceFixture
import com.google.sherlock.workflow.capture.recording.replay.benchmarking.BenchmarkReplayKind
import javax.imageio.ImageIO
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import perfetto.traceprocessor.TraceProcessor

/** Replays of the vkcube capture on the stand-in device, one a kind, each leaving its result next to the capture. */
class DefaultReplayUtilsTest {
  companion object {
    @BeforeClass
    @JvmStatic
    fun start() = StandInDeviceFixture.startApplication()
  }

  @Before fun display() = StandInDeviceFixture.useDisplay()

  /**
   * Each call copies the capture anew, so a replay never sees files an earlier replay left beside
   * the capture.
   */
  private fun replay(kind: GfxrReplayKind) = runBlocking {
    val capture = StandInDeviceFixture.capture()
    // The check sits in the helper, so every kind is held to the rule that its result is written
    // next to the capture.
    DefaultReplayUtils.replayCapture(StandInDeviceFixture.device(), capture.toPath(), kind).also {
      assertEquals(capture.parentFile, it.parentFile)
    }
  }

  @Test
  fun screenshotIsThePngOfTheFrame() {
    val png = replay(GfxrReplayKind.FrameScreenshot)
    assertEquals("cube.png", png.name)
    val image = ImageIO.read(png)
    assertEquals(500 to 500, image.width to image.height)
  }

  @Test
  fun renderDocAndBenchmarkReplaysLeaveTheirFiles() {
    assertEquals("renderdoc.rdc", replay(GfxrReplayKind.RenderDoc).name)

    val trace = replay(BenchmarkReplayKind.BenchmarkTimeline)
    // The expected name comes from the same helper the replay uses, given timeline.
    assertEquals(DefaultReplayUtils.benchmarkResultFileName("timeline"), trace.name)
    TraceProcessor.open(trace).use {
      // Ten replays of the frame, one render pass each.
      assertEquals(10L, it.query("SELECT count(*) FROM gpu_slice").rows.single()[0])
      assertContains(it.query("SELECT name FROM gpu_counter_track").rows.map { row -> row[0] }, "gpufreq")
    }
  }
}
