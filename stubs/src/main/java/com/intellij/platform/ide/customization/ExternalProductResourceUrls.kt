// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the product's web
// addresses (update metadata, patches, help). An application service a product overrides.
package com.intellij.platform.ide.customization

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.BuildNumber
import com.intellij.util.Url

interface ExternalProductResourceUrls {
  /** Where the update check reads the product's updates.xml; null: no update check. */
  val updateMetadataUrl: Url?
    get() = null

  fun computePatchUrl(from: BuildNumber, to: BuildNumber): Url? = null

  val downloadPageUrl: Url?
    get() = null

  val gettingStartedPageUrl: Url?
    get() = null

  val whatIsNewPageUrl: Url?
    get() = null

  val youTubeChannelUrl: Url?
    get() = null

  val helpPageUrl: ((topicId: String) -> Url)?
    get() = null

  val keyboardShortcutsPdfUrl: Url?
    get() = null

  companion object {
    @JvmStatic
    fun getInstance(): ExternalProductResourceUrls = ApplicationManager.getApplication().getService(ExternalProductResourceUrls::class.java)
  }
}

