// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: a panel of components one under another.
package com.intellij.util.ui

import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Lays out each added component in its own full-width GridBagLayout row; unlike the platform's
 * FormBuilder, it has no labeled rows.
 */
class FormBuilder private constructor() {
  val panel = JPanel(GridBagLayout())
  private var row = 0
  private var gap = 0

  private fun add(component: JComponent, fillVertically: Boolean, inset: Int): FormBuilder {
    panel.add(
      component,
      GridBagConstraints().apply {
        gridx = 0
        gridy = row++
        weightx = 1.0
        weighty = if (fillVertically) 1.0 else 0.0
        fill = if (fillVertically) GridBagConstraints.BOTH else GridBagConstraints.HORIZONTAL
        anchor = GridBagConstraints.NORTHWEST
        insets = Insets(gap + 4, inset, 0, 0)
      },
    )
    gap = 0
    return this
  }

  fun addComponent(component: JComponent): FormBuilder = add(component, false, 0)

  fun addVerticalGap(height: Int): FormBuilder = apply { gap += height }

  /** [component] takes the spare height. */
  fun addComponentFillVertically(component: JComponent, inset: Int): FormBuilder = add(component, true, inset)

  companion object {
    @JvmStatic fun createFormBuilder(): FormBuilder = FormBuilder()
  }
}
