// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the tabs of the
// welcome screen, which the host's main window shows while no project is open.
package com.intellij.openapi.wm

import com.intellij.openapi.extensions.ExtensionPointName
import javax.swing.JComponent

/** A `welcomeTabFactory` extension: one tab of the welcome screen. */
interface WelcomeTabFactory {
  val title: String

  fun createComponent(): JComponent

  companion object {
    @JvmField val WELCOME_TAB_FACTORY_EP = ExtensionPointName<WelcomeTabFactory>("com.intellij.welcomeTabFactory")
  }
}
