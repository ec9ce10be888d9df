// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the update check. It
// fetches nothing; it builds the address it would fetch: the product's update metadata URL with the
// selected channel added.
package com.intellij.idea

import com.intellij.openapi.updateSettings.impl.UpdateSettings
import com.intellij.platform.ide.customization.ExternalProductResourceUrls
import com.intellij.util.Url

object UpdateCheck {
  /** The URL of the update metadata for the selected channel; null when the product names none. */
  fun updateUrl(): Url? {
    val channel = UpdateSettings.getInstance().selectedChannelStatus
    return ExternalProductResourceUrls.getInstance().updateMetadataUrl?.addParameters(mapOf("channel" to channel.code))
  }
}
