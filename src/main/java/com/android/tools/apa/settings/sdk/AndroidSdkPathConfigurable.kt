package com.android.tools.apa.settings.sdk

import com.google.sherlock.deviceconnection.adb.AdbLibApplicationService
import com.intellij.openapi.options.SearchableConfigurable
import javax.swing.JComponent

/**
 * Manages the Android SDK path within the IDE's settings dialog.
 *
 * This class implements the IntelliJ [com.intellij.openapi.options.Configurable] interface,
 * providing the logic for displaying and managing the Android SDK path settings.
 * It interacts with [AndroidSdkSettings] for persistence and [AndroidSdkPathComponent]
 * for the UI.
 */
class AndroidSdkPathConfigurable : SearchableConfigurable {

  /**
   * The UI component for this configurable.
   * This is created in [createComponent] and disposed of in [disposeUIResources].
   */
  private var settingsComponent: AndroidSdkPathComponent? = null

  /**
   * Same text as the link on the top-level APA settings page.
   */
  override fun getDisplayName(): String {
    return "Android SDK Location"
  }

  @Suppress("DialogTitleCapitalization", "removal")
  override fun createComponent(): JComponent {
    // The new field starts empty; reset() fills it from the saved state.
    val component = AndroidSdkPathComponent()
    settingsComponent = component
    return component.panel
  }

  /**
   * Checks if the settings have been modified by the user.
   *
   * @return `true` if the current UI state differs from the saved settings, `false` otherwise.
   */
  override fun isModified(): Boolean {
    val currentSettings = AndroidSdkSettings.getInstance().state
    // False when no UI exists, before createComponent or after disposeUIResources. The comparison
    // is exact, so a whitespace-only edit counts as modified.
    return settingsComponent?.let { it.sdkPathText != currentSettings.sdkPath } ?: false
  }

  /**
   * Applies the modified settings.
   * This method is called when the user clicks "OK" or "Apply" in the settings dialog.
   * It updates the persistent storage with the path from the UI component.
   */
  override fun apply() {
    val currentSettings = AndroidSdkSettings.getInstance().state
    // With no component nothing is stored. The ADB service is notified only after the new path is
    // in the state.
    settingsComponent?.let {
      // Update the persistent state with the new SDK path
      currentSettings.sdkPath = it.sdkPathText
      // Notify the ADB service that the server configuration changed.
      AdbLibApplicationService.getInstance().updateAdbServerConfiguration()
    }
  }

  /**
   * Resets the UI component to the currently saved settings.
   * This can be called to undo any changes made in the UI that haven't been applied.
   */
  override fun reset() {
    val currentSettings = AndroidSdkSettings.getInstance().state
    settingsComponent?.let {
      it.setSdkPathText(currentSettings.sdkPath)
    }
  }

  /**
   * Called when the settings dialog is closed.
   * This is used to release any UI resources to prevent memory leaks.
   */
  override fun disposeUIResources() {
    // After this, isModified, apply and reset do nothing until createComponent runs again.
    settingsComponent = null
  }


  /**
   * Equal to this class's fully qualified name and must stay stable so the page can be found by
   * id.
   */
  override fun getId(): String {
    return "com.android.tools.apa.settings.sdk.AndroidSdkPathConfigurable"
  }

  override fun getPreferredFocusedComponent(): JComponent? {
    return settingsComponent?.preferredFocusedComponent
  }
}
