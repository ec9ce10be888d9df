// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the open settings
// dialog, which its components offer under [KEY].
package com.intellij.openapi.options.ex

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.options.Configurable

abstract class Settings {
  /** The page of type [type], if the dialog shows one. */
  abstract fun <T : Configurable> find(type: Class<T>): T?

  /** Shows the page [configurable]. */
  abstract fun select(configurable: Configurable?)

  companion object {
    @JvmField val KEY = DataKey<Settings>("SettingsEditor")
  }
}
