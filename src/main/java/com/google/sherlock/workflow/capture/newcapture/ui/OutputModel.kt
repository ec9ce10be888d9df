/*
 * Builds an output prefix from a user-edited template by substituting package, device and
 * timestamp placeholders, then validates the substituted result. Text from the field reaches
 * currentText only through onTextChange, and changes to it or to the selected package or device
 * recompute the substituted string. That string then feeds errorMessage, which in turn feeds
 * isInputValidFlow. The timestamp is taken once at construction, so every substitution made by one
 * model reuses it.
 */
package com.google.sherlock.workflow.capture.newcapture.ui

import androidx.compose.foundation.text.input.TextFieldState
import com.google.sherlock.common.combineToStateFlow
import com.google.sherlock.common.mapToStateFlow
import com.google.sherlock.register.Device
import com.google.sherlock.workflow.capture.newcapture.OutputPrefixValidator
import java.time.Clock
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class OutputModel(
  private val outputPrefixValidator: OutputPrefixValidator,
  selectedPackage: StateFlow<String?>,
  selectedDevice: StateFlow<Device?>,
  initialOutputPrefix: String? = null,
  scope: CoroutineScope,
  private val clock: Clock = Clock.systemDefaultZone(),
) {
  companion object {
    const val PACKAGE_NAME_SHORT_PLACEHOLDER = "\${package_name_short}"
    const val PACKAGE_NAME_PLACEHOLDER = "\${package_name}"
    const val DEVICE_NAME_PLACEHOLDER = "\${device_name}"
    const val DEVICE_MODEL_PLACEHOLDER = "\${device_model}"
    const val DEVICE_SERIAL_PLACEHOLDER = "\${device_serial}"
    const val TIMESTAMP_PLACEHOLDER = "\${timestamp}"

    const val DEFAULT_OUTPUT_PREFIX = "$PACKAGE_NAME_PLACEHOLDER-$TIMESTAMP_PLACEHOLDER"

    /**
     * Turns each '.', space and apostrophe into '_', so "Model X.2" becomes "Model_X_2"; only
     * device values pass through it.
     */
    private fun String.sanitize() = replace('.', '_').replace(' ', '_').replace('\'', '_')
  }

  /**
   * A blank or null initial prefix falls back to DEFAULT_OUTPUT_PREFIX.
   */
  val textFieldState =
    TextFieldState(initialOutputPrefix?.takeIf { it.isNotBlank() } ?: DEFAULT_OUTPUT_PREFIX)

  /**
   * Computed once, so the timestamp stays fixed while the user edits the template.
   */
  private val currentTimestamp = getFormattedTimestamp()

  /**
   * Must be refreshed by calling onTextChange after each edit, or the derived flows keep the old
   * text.
   */
  private val currentText = MutableStateFlow(textFieldState.text.toString())

  val currentTextWithParamsReplaced: StateFlow<String> =
    currentText.combineToStateFlow(
      selectedPackage,
      selectedDevice,
      scope,
    ) { text, `package`, device ->
      replaceParams(text, `package`, device, currentTimestamp)
    }

  /**
   * Validation runs on the substituted text, not on the raw template.
   */
  val errorMessage = currentTextWithParamsReplaced.mapToStateFlow(scope) { getErrorMessage(it) }

  val isInputValidFlow = errorMessage.mapToStateFlow(scope) { isInputValid() }

  fun onTextChange() {
    currentText.value = textFieldState.text.toString()
  }

  private fun getFormattedTimestamp(): String {
    return LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"))
  }

  fun isInputValid(): Boolean {
    return errorMessage.value.isNullOrBlank()
  }

  /**
   * Returns the raw template with its placeholders intact, not the substituted output.
   */
  fun getValidPersistableState(): String {
    return textFieldState.text.toString()
  }

  fun getValidOutput(): String {
    // Throws IllegalStateException while errorMessage holds a non-blank message.
    check(isInputValid())
    return currentTextWithParamsReplaced.value
  }

  private fun getErrorMessage(text: String): String? {
    val validation = outputPrefixValidator.validate(text)
    return if (validation is OutputPrefixValidator.ValidationResult.Failure) validation.errorMessage else null
  }

  private fun replaceParams(
    text: String,
    selectedPackage: String?,
    selectedDevice: Device?,
    timestamp: String,
  ): String {
    // Missing or blank device values all fall back to "unknown_device".
    val deviceModel = selectedDevice?.model?.takeIf { it.isNotBlank() } ?: "unknown_device"
    val deviceName = selectedDevice?.name?.value?.takeIf { it.isNotBlank() } ?: "unknown_device"
    val deviceSerial = selectedDevice?.id?.takeIf { it.isNotBlank() } ?: "unknown_device"
    // A null package becomes "system_trace"; "com.example.app" gives "com_example_app" here and
    // "app" as the short name below.
    val packageName = (selectedPackage ?: "system_trace").replace(".", "_")
    val packageShortName = (selectedPackage ?: "system_trace").substringAfterLast('.')

    return text
      .replace(PACKAGE_NAME_PLACEHOLDER, packageName)
      .replace(PACKAGE_NAME_SHORT_PLACEHOLDER, packageShortName)
      .replace(DEVICE_MODEL_PLACEHOLDER, deviceModel.sanitize())
      .replace(DEVICE_NAME_PLACEHOLDER, deviceName.sanitize())
      .replace(DEVICE_SERIAL_PLACEHOLDER, deviceSerial.sanitize())
      .replace(TIMESTAMP_PLACEHOLDER, timestamp)
  }
}
