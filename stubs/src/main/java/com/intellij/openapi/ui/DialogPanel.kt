// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: a panel made with the
// UI DSL (`panel { row { ... } }`), which runs its cells' validators and shows their errors.
package com.intellij.openapi.ui

import com.intellij.openapi.Disposable
import java.awt.GridBagLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class DialogPanel : JPanel(GridBagLayout()) {
  private val validators = LinkedHashMap<JComponent, () -> ValidationInfo?>()
  private val errorLabels = HashMap<JComponent, JLabel>()
  private val failing = LinkedHashMap<JComponent, ValidationInfo>()
  private var callback: ((Map<JComponent, ValidationInfo>) -> Unit)? = null
  private val applyCallbacks = mutableListOf<() -> Unit>()

  /** [callback] hears of the errors of all fields each time one is validated. */
  fun registerValidators(parentDisposable: Disposable, callback: (Map<JComponent, ValidationInfo>) -> Unit) {
    // parentDisposable is ignored, so the callback stays registered for the panel's whole life,
    // where the platform drops it once that disposable is disposed.
    this.callback = callback
  }

  /** Writes the fields into what they are bound to (bound properties are written as the fields change). */
  fun apply() = applyCallbacks.forEach { it() }

  internal fun addValidator(component: JComponent, errorLabel: JLabel, validator: () -> ValidationInfo?) {
    validators[component] = validator
    errorLabels[component] = errorLabel
  }

  /** Runs the validator of [component], shows its error under it and tells the callback. */
  internal fun runValidator(component: JComponent) {
    val info = validators[component]?.invoke()
    if (info == null) failing.remove(component) else failing[component] = info
    errorLabels[component]?.apply {
      text = info?.message.orEmpty()
      isVisible = info != null
    }
    revalidate()
    callback?.invoke(failing.toMap())
  }
}
