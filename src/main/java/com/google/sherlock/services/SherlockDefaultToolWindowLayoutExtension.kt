package com.google.sherlock.services

import com.android.tools.sherlock.common.system.utils.FeatureFlags
import com.intellij.toolWindow.DefaultToolWindowLayoutBuilder
import com.intellij.toolWindow.DefaultToolWindowLayoutExtension

/**
 * Modifies the default Tool Window layout configurations.
 *
 * Adds specific tool windows to the default layout if they are enabled by feature flags.
 *
 * @see DefaultToolWindowLayoutExtension
 */
internal class SherlockDefaultToolWindowLayoutExtension : DefaultToolWindowLayoutExtension {
  /**
   * Builds V1 (classic) layout customizations for tool windows.
   * Currently no changes are needed for the old layout.
   *
   * @param builder The [DefaultToolWindowLayoutBuilder] to modify.
   */
  override fun buildV1Layout(builder: DefaultToolWindowLayoutBuilder) {
  }

  /**
   * Builds V2 (new UI) layout customizations for tool windows.
   * Ensures that specified tool windows are added to the right bar.
   *
   * @param builder The [DefaultToolWindowLayoutBuilder] to modify.
   */
  override fun buildV2Layout(builder: DefaultToolWindowLayoutBuilder) {
    // The flag is read when the layout is built, and with it off the V2 layout is left unchanged.
    if (FeatureFlags.geminiEnabled.get()) {
      // addOrUpdate keeps a single StudioBot entry on the right bar instead of adding a second
      // one.
      builder.right.addOrUpdate(
        id = "StudioBot",
      ) {
        // A weight of 0.25f gives this window one quarter.
        weight = 0.25f
        // Also places it into layouts that already exist, not only new ones.
        seedIntoExistingLayout()
      }
    }
  }
}
