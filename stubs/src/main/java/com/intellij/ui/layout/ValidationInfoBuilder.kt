// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.ui.layout

import com.intellij.openapi.ui.ValidationInfo
import javax.swing.JComponent

/** Makes the validation errors of [component]. */
class ValidationInfoBuilder(val component: JComponent) {
  fun error(message: String): ValidationInfo = ValidationInfo(message, component)
}
