// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: a validation error of a field.
package com.intellij.openapi.ui

import javax.swing.JComponent

class ValidationInfo(val message: String, val component: JComponent? = null) {
  /** Whether the dialog's OK stays enabled despite this error. */
  @JvmField var okEnabled: Boolean = false
}
