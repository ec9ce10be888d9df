/*
 * Feeds a flow of field texts into a ToggleableTextFieldModel, one onTextChange call for each text
 * emitted.
 */
package com.google.sherlock.common.composables

import com.google.sherlock.common.models.ToggleableTextFieldModel
import kotlinx.coroutines.flow.FlowCollector

/** Passes each text of a toggleable text field on to its [model]. */
internal class ToggleableTextFieldCollector(private val model: ToggleableTextFieldModel<*, *>) :
  FlowCollector<String> {
  override suspend fun emit(value: String) {
    model.onTextChange(value)
  }
}
