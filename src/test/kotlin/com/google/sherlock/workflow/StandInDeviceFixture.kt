package com.google.sherlock.workflow

import com.google.sherlock.register.Device
import com.google.sherlock.workflow.capture.recording.replay.DefaultReplayUtils
import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * The application of plugin.xml and the initialized stand-in device `emulator-5554` of
 * `src/test/resources/devices.json` (a user build with the debuggable `com.example.game`).
 */
object StandInDeviceFixture {
  const val SERIAL = "emulator-5554"
  const val GAME = "com.example.game"

  fun startApplication() {
    // Only the application services are passed, not the descriptor itself.
    ApplicationManager.setApplication(Application(PluginXml.load().services("applicationService")))
  }

  /** The device once its initialization succeeded. */
  fun device(): Device = runBlocking { DefaultReplayUtils.getDevice(SERIAL, CoroutineScope(Dispatchers.Default)) }

  /** A project in a new temporary directory. */
  fun project(): Project = Project(kotlin.io.path.createTempDirectory("project").toFile().path, PluginXml.load().services("projectService"))

  /** A copy of the vkcube capture in a new temporary directory. */
  fun capture(): File {
    // A new temporary directory for each call, so captures from earlier calls and the files
    // replays leave beside them never mix.
    val dir = kotlin.io.path.createTempDirectory("capture").toFile()
    // The bundled resource is copied under the fixed name cube.gfxr. copyTo refuses to overwrite
    // an existing file, which cannot happen in a new directory.
    return File(StandInDeviceFixture::class.java.getResource("/cube.gfxr")!!.toURI()).copyTo(dir.resolve("cube.gfxr"))
  }

  /** The stand-in device runs Debian's Vulkan tools on lavapipe, which need an X display (`.ci/run` runs the tests under `xvfb-run`). */
  fun useDisplay() {
    // A DISPLAY from the environment wins, and :99 is used otherwise.
    System.setProperty("apa.display", System.getenv("DISPLAY") ?: ":99")
  }
}
