// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: update channels and the
// update settings (the host has no channel chooser: the channel is the default one).
package com.intellij.openapi.updateSettings.impl

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ex.ApplicationInfoEx
import com.intellij.openapi.components.Service
import com.intellij.openapi.updateSettings.UpdateStrategyCustomization

/** Update channels, least stable first. */
enum class ChannelStatus(val code: String, val displayName: String) {
  EAP("eap", "Early Access Program"),
  MILESTONE("milestone", "Milestone Releases"),
  BETA("beta", "Beta Releases or Public Previews"),
  RELEASE("release", "Stable Releases");
}

/** A channel of the product's update metadata. */
class UpdateChannel(val id: String, val status: ChannelStatus)

@Service(Service.Level.APP)
class UpdateSettings {
  /**
   * The default channel: EAP for an EAP build when the strategy forces it, else the release channel,
   * as the strategy changes it.
   */
  val selectedChannelStatus: ChannelStatus
    get() {
      val strategy = UpdateStrategyCustomization.getInstance()
      val current =
        if (ApplicationInfoEx.getInstanceEx().isEAP && strategy.forceEapUpdateChannelForEapBuilds()) ChannelStatus.EAP
        else ChannelStatus.RELEASE
      return strategy.changeDefaultChannel(current)
    }

  companion object {
    @JvmStatic fun getInstance(): UpdateSettings = ApplicationManager.getApplication().getService(UpdateSettings::class.java)
  }
}

/** The tool that updates the IDE instead of the IDE itself (system property `ide.no.platform.update`); null when none. */
enum class ExternalUpdateManager(val toolName: String) {
  TOOLBOX("Toolbox App"),
  SNAP("Snap"),
  UNKNOWN("(unknown)");

  companion object {
    @JvmField
    val ACTUAL: ExternalUpdateManager? =
      when (System.getProperty("ide.no.platform.update")?.lowercase()) {
        null, "false" -> null
        "toolbox" -> TOOLBOX
        "snap" -> SNAP
        else -> UNKNOWN
      }
  }
}
