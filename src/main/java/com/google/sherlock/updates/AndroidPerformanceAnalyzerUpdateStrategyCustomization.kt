package com.google.sherlock.updates

import com.intellij.openapi.updateSettings.UpdateStrategyCustomization
import com.intellij.openapi.updateSettings.impl.ChannelStatus
import com.intellij.openapi.updateSettings.impl.UpdateChannel
import com.intellij.openapi.util.BuildNumber
import com.intellij.openapi.util.NlsContexts
import java.util.Locale

/**
 * Update strategy that compares builds by the last component of their build number, and only
 * falls back to the default comparison when that component is equal.
 *
 * The default channel is taken from the "update.channel" system property.
 */
class AndroidPerformanceAnalyzerUpdateStrategyCustomization() : UpdateStrategyCustomization() {
  override fun forceEapUpdateChannelForEapBuilds(): Boolean = false

  override fun isChannelActive(channel: ChannelStatus): Boolean = true

  override fun haveSameMajorVersion(build1: BuildNumber, build2: BuildNumber) =
    apaVersion(build1) == apaVersion(build2)

  /**
   * The last build component decides first: candidate 5.1.7 beats current 5.2.6 because 7 > 6.
   * Only equal last components defer to the default comparison.
   */
  override fun isNewerVersion(candidateBuild: BuildNumber, currentBuild: BuildNumber): Boolean =
    if (apaVersion(candidateBuild) == apaVersion(currentBuild)) {
      super.isNewerVersion(candidateBuild, currentBuild)
    } else {
      apaVersion(candidateBuild) > apaVersion(currentBuild)
    }

  override fun changeDefaultChannel(currentChannel: ChannelStatus): ChannelStatus {
    // Ignores currentChannel; a missing or unrecognized property falls back to MILESTONE, the same
    // as "internal".
    return when (System.getProperty("update.channel")?.lowercase(Locale.ROOT)) {
      "canary" -> ChannelStatus.EAP
      "stable" -> ChannelStatus.RELEASE
      "internal" -> ChannelStatus.MILESTONE
      else -> ChannelStatus.MILESTONE
    }
  }

  /**
   * Only an exact status match qualifies; other channels are never considered applicable.
   */
  override fun isChannelApplicableForUpdates(
    updateChannel: UpdateChannel,
    selectedChannel: ChannelStatus,
  ) = updateChannel.status == selectedChannel

  override fun canBeUsedForIntermediatePatches(
    updateChannel: UpdateChannel,
    selectedChannel: ChannelStatus,
  ): Boolean {
    return updateChannel.status == selectedChannel
  }

  @NlsContexts.DetailedDescription
  override fun getChannelSelectionLockedMessage(): String = ""

  /**
   * Throws IllegalStateException when the build number has no components.
   */
  private fun apaVersion(buildNumber: BuildNumber) =
    // The version is the last component of the build number.
    buildNumber.components.lastOrNull()
      ?: error("Unexpected build number format: $buildNumber")
}
