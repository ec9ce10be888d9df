// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the IDE's themes.
package com.intellij.ide.ui

import com.intellij.ide.ui.laf.UIThemeLookAndFeelInfo

class LafManager private constructor() {
  /** The IDE theme in use: none, as the host has no IDE themes. */
  val currentUIThemeLookAndFeel: UIThemeLookAndFeelInfo?
    get() = null

  companion object {
    private val instance = LafManager()

    @JvmStatic fun getInstance(): LafManager = instance
  }
}
