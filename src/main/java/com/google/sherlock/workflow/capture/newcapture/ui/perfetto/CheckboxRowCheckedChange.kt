/*
 * Wraps a SimpleCheckboxModel as a (Boolean) -> Unit callback that forwards each new checked state
 * to its onCheckedChange.
 */
package com.google.sherlock.workflow.capture.newcapture.ui.perfetto

import com.google.sherlock.common.models.checkbox.SimpleCheckboxModel

internal class CheckboxRowCheckedChange(
  private val model: SimpleCheckboxModel,
) : Function1<Boolean, Unit> {
  override operator fun invoke(selected: Boolean) {
    model.onCheckedChange(selected);
  }
}
