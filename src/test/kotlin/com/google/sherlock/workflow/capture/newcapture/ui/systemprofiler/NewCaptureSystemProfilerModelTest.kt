package com.google.sherlock.workflow.capture.newcapture.ui.systemprofiler

import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import com.google.sherlock.workflow.StandInDeviceFixture
import com.google.sherlock.workflow.capture.newcapture.OutputPrefixValidator
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.BeforeClass
import org.junit.Test

/** The System Profiler form against the stand-in device: it becomes valid, and a bad output name makes it invalid. */
class NewCaptureSystemProfilerModelTest {
  companion object {
    @BeforeClass
    @JvmStatic
    fun start() = StandInDeviceFixture.startApplication()
  }

  @Test
  fun theFormIsValidForTheReadyDeviceUntilTheOutputNameIsRejected(): Unit = runBlocking {
    val device = StandInDeviceFixture.device()
    val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    try {
      val model = NewCaptureSystemProfilerModel(OutputPrefixValidator(StandInDeviceFixture.project()), {}, null, scope)
      // The device is handed to the model directly rather than picked from a list.
      model.deviceSelectionModel.update(device)
      val applications = model.applicationLaunchOptionsModel.applicationModel
      // The application list fills asynchronously once the device is set, so selecting the game
      // before it appears would have nothing to match.
      withTimeout(10.seconds) { applications.items.first { StandInDeviceFixture.GAME in it } }
      applications.onItemSelected(StandInDeviceFixture.GAME)
      val launchTarget = model.applicationLaunchOptionsModel.launchTargetWithMetadata
      withTimeout(10.seconds) { launchTarget.first { it?.launchTarget?.packageName == StandInDeviceFixture.GAME } }
      withTimeout(10.seconds) { model.hasValidInputs.first { it } }
      val traceConfig = model.perfettoConfigModel.perfettoOptions.traceConfig
      // single requires exactly one linux.ftrace data source in the generated config, and its
      // atrace apps must include the selected game.
      val ftrace = traceConfig.dataSourcesList.map { it.config }.single { it.name == "linux.ftrace" }.ftraceConfig
      assertContains(ftrace.atraceAppsList, StandInDeviceFixture.GAME)

      model.outputModel.textFieldState.setTextAndPlaceCursorAtEnd("bad/name")
      // onTextChange is called after the text is set, so the model validates the new name.
      model.outputModel.onTextChange()
      withTimeout(10.seconds) { model.hasValidInputs.first { !it } }
      assertEquals("Must not contain any of / \\ : * ? \" < > |", model.outputModel.errorMessage.value)
    } finally {
      scope.cancel()
    }
  }
}
