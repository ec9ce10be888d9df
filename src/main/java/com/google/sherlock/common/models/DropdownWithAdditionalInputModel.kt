/*
 * Pairs a dropdown with per-item extra text input and derives a result from the chosen item and
 * its text. Each item is mapped once to NotRequired, which carries a fixed result, or Required,
 * which owns a text field with a validator and a converter. The selected item picks its input.
 * Field text is not observed directly: the UI must run the matching entry of textFieldCallbacks
 * after each edit, because only the edit counter makes errorMessage and validResult recompute.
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
 * A dropdown whose items may need a value typed beside it (e.g. "After duration" needs the
 * duration); together they give a result of type [R].
 *
 * [additionalInput] tells for each item whether it needs input; it is asked once per item, so each
 * item keeps its own text field.
 */
class DropdownWithAdditionalInputModel<T, R>(
  scope: CoroutineScope,
  items: List<T>,
  initialItem: T,
  val enabled: StateFlow<Boolean> = MutableStateFlow(true).asStateFlow(),
  additionalInput: (T) -> AdditionalInput<R>,
) {
  /** What an item needs beside it to give a result. */
  sealed interface AdditionalInput<R> {
    /**
     * A cast: the Required itself, or null for NotRequired.
     */
    fun requiredOrNull(): Required<R>? = this as? Required<R>

    /** The item gives [result] on its own. */
    class NotRequired<R>(val result: R) : AdditionalInput<R>

    /** The item needs the text typed into [model]. */
    class Required<R>(val model: TextInput<R>) : AdditionalInput<R>
  }

  /**
   * A text field with its [suffix] (e.g. a unit); [validator] gives an error message for bad text,
   * [converter] the result for good text.
   */
  class TextInput<R>(
    initialText: String,
    val suffix: String,
    val validator: (String) -> String?,
    val converter: (String) -> R,
  ) {
    /**
     * One field per Required input, created once, so switching to another item and back keeps the
     * text typed before.
     */
    val textField = TextFieldState(initialText)
  }

  /**
   * Built once here; only items in this list have an input, and getValue throws for any other
   * item.
   */
  private val inputs: Map<T, AdditionalInput<R>> = items.associateWith(additionalInput)

  /**
   * Created without a callback. A null selection falls back to initialItem's input in
   * additionalInputModel.
   */
  val dropdownModel = DropdownModel(initialItem, items)

  /** What the selected item needs. */
  val additionalInputModel: StateFlow<AdditionalInput<R>> =
    dropdownModel.selectedItem.mapToStateFlow(scope) { inputs.getValue(it ?: initialItem) }

  // Counts text edits, so that the checks below run again when a field changes.
  private val edits = MutableStateFlow(0)

  /** The field of each item that needs input, with what to run when its text changes. */
  val textFieldCallbacks: Map<TextFieldState, () -> Unit> =
    inputs.values.mapNotNull { it.requiredOrNull()?.model?.textField }.associateWith { { edits.value += 1 } }

  /** The message for bad text in the selected item's field; null when there is nothing wrong. */
  val errorMessage: StateFlow<String?> =
    additionalInputModel.combineToStateFlow(edits, scope) { input, _ ->
      input.requiredOrNull()?.model?.let { it.validator(it.textField.text.toString()) }
    }

  /** The result of the selected item and its input; null while the input is bad. */
  val validResult: StateFlow<R?> =
    additionalInputModel.combineToStateFlow(edits, scope) { input, _ ->
      when (input) {
        is AdditionalInput.NotRequired -> input.result
        is AdditionalInput.Required -> {
          // Read at evaluation time; it is current only because each edit bumps the counter that
          // triggers this block.
          val text = input.model.textField.text.toString()
          // A null from the validator means good text, and only then does the converter run, so it
          // may assume valid text; e.g. a validator rejecting "abc" gives a null result.
          if (input.model.validator(text) == null) input.model.converter(text) else null
        }
      }
    }
}
