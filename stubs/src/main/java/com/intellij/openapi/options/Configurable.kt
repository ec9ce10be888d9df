// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: settings pages. The
// host's File > Settings... shows each registered `applicationConfigurable`.
package com.intellij.openapi.options

import javax.swing.JComponent

/** A settings page: its component is made once the page is shown, [reset] fills it, [apply] saves it. */
interface Configurable {
  fun getDisplayName(): String

  fun createComponent(): JComponent?

  fun isModified(): Boolean

  fun apply()

  fun reset() {}

  /** The dialog closed: the component is no longer used. */
  fun disposeUIResources() {}

  fun getPreferredFocusedComponent(): JComponent? = null
}

/** A page with a stable [getId]. */
interface SearchableConfigurable : Configurable {
  fun getId(): String
}
