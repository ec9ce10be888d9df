/*
 * Derives an error message, a converted value and a validity flag from three flows: the on/off
 * flag, the text and the context. Text reaches the model only through onTextChange, typically from
 * a collector on the field. So textFieldState and the text flow are separate copies that agree
 * only while the UI forwards each edit. The second function builds the Unit-context form by
 * wrapping the one-argument checks and supplying a constant Unit context.
 */
package com.google.sherlock.common.models

import androidx.compose.foundation.text.input.TextFieldState
import com.google.sherlock.common.combineToStateFlow
import com.google.sherlock.common.mapToStateFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * A text field that can be switched off, whose text is checked by [validator] and turned into a
 * value by [converter], both given the current [context] as well.
 *
 * The field is on while [hasPersistentEnableFlow] is true. While it is off, its text is neither
 * checked nor converted: it shows no error, counts as valid and gives no value.
 */
class ToggleableTextFieldModel<T, C>(
  scope: CoroutineScope,
  initialText: String,
  private val validator: (String, C) -> String?,
  private val converter: (String, C) -> T,
  hasPersistentEnableFlow: StateFlow<Boolean>,
  context: StateFlow<C>,
) {
  val textFieldState = TextFieldState(initialText)

  /**
   * Starts at the field's initial text, so the first error and value reflect it before any edit.
   */
  private val text = MutableStateFlow(initialText)

  val enabled: StateFlow<Boolean> = hasPersistentEnableFlow

  /** The validator's message for the current text; null while valid or switched off. */
  val errorMessage: StateFlow<String?> =
    enabled.combineToStateFlow(text, context, scope) { enabled, text, context ->
      if (enabled) validator(text, context) else null
    }

  /** The value of the current text; null while it is invalid or switched off. */
  val validInput: StateFlow<T?> =
    enabled.combineToStateFlow(text, context, scope) { enabled, text, context ->
      if (enabled && validator(text, context) == null) converter(text, context) else null
    }

  /**
   * Follows errorMessage, so a switched-off field counts as valid.
   */
  private val inputValid = errorMessage.mapToStateFlow(scope) { it == null }

  /**
   * The current value of validInput, read without suspending.
   */
  val value: T?
    get() = validInput.value

  fun isInputValidFlow(): StateFlow<Boolean> = inputValid

  /** The text of [textFieldState] changed to [text]. */
  fun onTextChange(text: String) {
    // Writes only the flow; textFieldState is not touched, so calling this without a matching
    // field edit makes the two differ. The validator then runs in both derived flows.
    this.text.value = text
  }
}

/** A [ToggleableTextFieldModel] whose checks need nothing but the text. */
fun <T> ToggleableTextFieldModel(
  scope: CoroutineScope,
  initialText: String,
  validator: (String) -> String?,
  converter: (String) -> T,
  hasPersistentEnableFlow: StateFlow<Boolean>,
): ToggleableTextFieldModel<T, Unit> =
  ToggleableTextFieldModel(
    scope,
    initialText,
    { text, _ -> validator(text) },
    { text, _ -> converter(text) },
    hasPersistentEnableFlow,
    MutableStateFlow(Unit).asStateFlow(),
  )
