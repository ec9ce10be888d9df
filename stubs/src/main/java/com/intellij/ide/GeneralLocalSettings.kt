// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: settings of this
// machine, kept in `ide.general.local.xml`.
package com.intellij.ide

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage

@Service(Service.Level.APP)
@State(name = "GeneralLocalSettings", storages = [Storage("ide.general.local.xml", roamingType = RoamingType.DISABLED)])
class GeneralLocalSettings : PersistentStateComponent<GeneralLocalSettings.LocalState> {
  class LocalState {
    var defaultProjectDirectory: String = ""
  }

  private var state = LocalState()

  /** Where new projects are created; "" when none was chosen. */
  var defaultProjectDirectory: String
    get() = state.defaultProjectDirectory
    set(value) {
      state.defaultProjectDirectory = value
    }

  override fun getState(): LocalState = state

  override fun loadState(state: LocalState) {
    this.state = state
  }

  companion object {
    @JvmStatic fun getInstance(): GeneralLocalSettings = ApplicationManager.getApplication().getService(GeneralLocalSettings::class.java)
  }
}
