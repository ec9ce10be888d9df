package com.android.tools.apa.settings.sdk

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Storage
import com.intellij.util.application

/**
 * Stores the user-configurable Android SDK path.
 *
 * This state is persisted across IDE sessions.
 */
@com.intellij.openapi.components.State(
  name = "com.android.tools.apa.settings.sdk.AndroidSdkSettings",
  storages = [Storage(value = "AndroidSdkSettings.xml", roamingType = RoamingType.DISABLED)]
)
/**
 * Application-level service stored in AndroidSdkSettings.xml. RoamingType.DISABLED keeps the path
 * on this machine, since SDK locations differ between machines.
 */
class AndroidSdkSettings : PersistentStateComponent<AndroidSdkSettings.State> {

  /**
   * Holds the Android SDK path.
   *
   * @property sdkPath The file system path to the Android SDK directory. Defaults to an empty string.
   */
  class State {
    /**
     * An empty string means no path is configured. It stays a mutable var with a default so the
     * platform serializer can construct State and fill it.
     */
    var sdkPath: String = ""
  }

  private var state: State = State()

  /**
   * Retrieves the current state of the Android SDK settings.
   *
   * This method is part of the [PersistentStateComponent] interface and is called by
   * the IntelliJ Platform to automatically save the settings to the XML file specified in
   * [com.intellij.openapi.components.Storage].
   *
   * @return The current [State] object containing the `sdkPath`.
   */
  override fun getState(): State {
    // Returns the live object, not a copy. apply() mutates it directly, and the platform saves
    // those changes.
    return state
  }

  /**
   * Loads settings from the persisted state.
   * This method is called by the IntelliJ Platform when the component is initialized,
   * to restore the settings from the XML file.
   *
   * @param newState The [State] object previously persisted.
   */
  override fun loadState(newState: State) {
    // Replaces the object wholesale; a State reference taken earlier is no longer the one saved.
    state = newState
  }

  companion object {
    /**
     * Retrieves the singleton instance of [AndroidSdkSettings].
     * Provides a centralized way to access the settings throughout the application.
     *
     * @return The application-level instance of [AndroidSdkSettings].
     */
    fun getInstance(): AndroidSdkSettings = application.getService(AndroidSdkSettings::class.java)
  }
}
