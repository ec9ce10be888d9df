// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: how the update check
// chooses channels and builds. An application service a product may override.
package com.intellij.openapi.updateSettings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.updateSettings.impl.ChannelStatus
import com.intellij.openapi.updateSettings.impl.UpdateChannel
import com.intellij.openapi.util.BuildNumber

open class UpdateStrategyCustomization {
  open fun forceEapUpdateChannelForEapBuilds(): Boolean = true

  open fun isChannelActive(channel: ChannelStatus): Boolean = channel != ChannelStatus.EAP

  open fun isNewerVersion(candidateBuild: BuildNumber, currentBuild: BuildNumber): Boolean = candidateBuild > currentBuild

  open fun haveSameMajorVersion(build1: BuildNumber, build2: BuildNumber): Boolean = build1.baselineVersion == build2.baselineVersion

  open fun changeDefaultChannel(currentChannel: ChannelStatus): ChannelStatus = currentChannel

  open fun isChannelApplicableForUpdates(updateChannel: UpdateChannel, selectedChannel: ChannelStatus): Boolean =
    updateChannel.status >= selectedChannel

  open fun canBeUsedForIntermediatePatches(updateChannel: UpdateChannel, selectedChannel: ChannelStatus): Boolean =
    updateChannel.status >= selectedChannel

  /** Non-null locks the channel chooser with this text. */
  open fun getChannelSelectionLockedMessage(): String? = null

  companion object {
    @JvmStatic
    fun getInstance(): UpdateStrategyCustomization = ApplicationManager.getApplication().getService(UpdateStrategyCustomization::class.java)
  }
}
