package com.google.sherlock.workflow.capture.newcapture.ui.perfetto.gpu

import com.google.sherlock.common.models.checkbox.SimpleCheckboxModel

/**
 * A function reference for the onCheckedChange method on the [checkbox] passed in to the
 * constructor.
 */
internal class OnCheckedChangeReference(private val checkbox: SimpleCheckboxModel) :
  Function1<Boolean, Unit> {
  /**
   * Each call passes the new checked state to the checkbox model as it is.
   */
  override fun invoke(checked: Boolean) = checkbox.onCheckedChange(checked)
}
