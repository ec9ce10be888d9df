/*
 * Writes a state file into a new project's base directory, then runs the action with an event for
 * that project. It then reads back the System Profiler state that the new-capture dialog uses. The
 * device id in the file becomes the key of the launch options map. The package and activity fill
 * that device's options, with the first flag true and the last field null.
 */
package com.google.sherlock.testing

import com.google.sherlock.workflow.StandInDeviceFixture
import com.google.sherlock.workflow.capture.newcapture.ui.ApplicationLaunchOptionsState.DeviceLaunchOptions
import com.google.sherlock.workflow.capture.newcapture.ui.systemprofiler.NewCaptureSystemProfilerStateService
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import java.io.File
import kotlin.test.assertEquals
import org.junit.Test

class InjectCaptureStateForTestingActionTest {
  @Test
  fun theStateFileOfTheProjectBecomesTheDialogsLaunchOptionsForItsDevice() {
    val project = StandInDeviceFixture.project()
    File(project.basePath, "sherlock_test_state.json")
      .writeText("""{"deviceId": "emulator-5554", "appPackageName": "com.example.game", "activity": "com.example.game.MainActivity"}""")

    InjectCaptureStateForTestingAction().actionPerformed(AnActionEvent(project, Presentation("Inject"), emptyMap()))

    val state = NewCaptureSystemProfilerStateService.getNewCaptureSystemProfilerState(project)
    assertEquals(
      mapOf("emulator-5554" to DeviceLaunchOptions(true, "com.example.game", "com.example.game.MainActivity", null)),
      state.applicationLaunchOptions.deviceLaunchOptions,
    )
  }
}
