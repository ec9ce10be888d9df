/*
 * Builds the Perfetto form model on its own coroutine scope, with two empty state flows and a
 * manual end trigger, and cancels that scope after the test. The test turns on the custom config
 * and types a series of texts, waiting on the error message flow after each. Because of these
 * waits, every check follows the model's asynchronous reparse. Once a text with both a duration
 * and a buffer parses, the end trigger override follows the duration: duration_ms 2000 becomes an
 * after-duration trigger of two seconds.
 */
package com.google.sherlock.workflow.capture.newcapture.ui.perfetto

import com.android.tools.profiler.core.CaptureOptions.EndTrigger
import java.time.Duration
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test

/** The custom trace configuration of the Perfetto form: its checks, and the end trigger it implies. */
class PerfettoConfigFormModelTest {
  /**
   * SupervisorJob keeps one failing child coroutine from cancelling the model's other work on the
   * scope.
   */
  private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
  private val model = PerfettoConfigFormModel(MutableStateFlow(null), MutableStateFlow(null), MutableStateFlow(EndTrigger.Manual), {}, scope = scope)

  @After
  fun cancel() = scope.cancel()

  /**
   * Blocks until the flow holds the given value, so the test waits for the model instead of
   * sleeping. It never returns if that value never comes.
   */
  private fun <T> StateFlow<T>.await(value: T) = runBlocking { first { it == value } }

  private fun customText(text: String) = model.customProtoConfigText.onTextChange(text)

  @Test
  fun aCustomConfigMustParseAndSetADurationAndBuffers() {
    // GPU counters need a device, which there is none.
    model.hasValidInputs.await(false)
    model.customProtoCheckboxModel.onCheckedChange(true)
    // Without a device the options can't make a config, so the text starts as comments only.
    model.customProtoConfigText.errorMessage.await("Must set duration_ms")
    assertNull(model.customProtoConfig.value)

    customText("duration_ms: 2000")
    model.customProtoConfigText.errorMessage.await("Must set buffers")
    // size_kb must be a number, so the word oops makes the whole text fail to parse.
    customText("duration_ms: 2000 buffers { size_kb: oops }")
    model.customProtoConfigText.errorMessage.await("Invalid proto")
    customText("duration_ms: 2000 buffers { size_kb: 1024 } data_sources { config { name: \"\${app_package}\" } }")
    model.customProtoConfigText.errorMessage.await("Cannot resolve \${app_package}: no package selected")

    customText("duration_ms: 2000 buffers { size_kb: 1024 }")
    model.endTriggerOverride.await(EndTrigger.AfterDuration(Duration.ofSeconds(2)))
    // The parsed config keeps the duration in milliseconds as typed.
    assertEquals(2000, model.customProtoConfig.value!!.durationMs)
  }
}
