/*
 * Supplies the IDE's update-metadata, patch and help URLs for this product. The constructor fills
 * one query-parameter map once, and only the update-metadata URL sends it; patch URLs share the
 * same base but carry no parameters. The base comes from the APA_UPDATE_URL environment variable
 * when it is set.
 */
package com.google.sherlock.updates

import com.android.tools.analytics.InstallationId
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ex.ApplicationInfoEx
import com.intellij.openapi.updateSettings.impl.ExternalUpdateManager
import com.intellij.openapi.util.BuildNumber
import com.intellij.openapi.util.SystemInfo
import com.intellij.platform.ide.customization.ExternalProductResourceUrls
import com.intellij.platform.ide.customization.FeedbackReporter
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.system.CpuArch

/**
 * [ExternalProductResourceUrls] for Android Performance Analyzer.
 */
class AndroidPerformanceAnalyzerResourceUrls : ExternalProductResourceUrls {
  companion object {
    /**
     * Read once, when the companion initializes, so changing the variable later has no effect.
     */
    private val UPDATE_BASE_URL =
      System.getenv("APA_UPDATE_URL") ?: "https://dl.google.com/android/apa/patches"
  }

  private val parameters = HashMap<String, String>()

  init {
    parameters["build"] = ApplicationInfo.getInstance().build.asString()
    parameters["uid"] = InstallationId.get()
    parameters["os"] = SystemInfo.OS_NAME + " " + SystemInfo.OS_VERSION

    // Toolbox is reported under a fixed name, other managers under their tool name
    ExternalUpdateManager.ACTUAL?.let {
      // For Toolbox the && evaluates the return, so the lambda yields "Toolbox"; otherwise the
      // false result is discarded and toolName is the result.
      it == ExternalUpdateManager.TOOLBOX && return@let "Toolbox"
      it.toolName
    }?.let {
      // No manager entry is added when ACTUAL is null.
      parameters["manager"] = it
    }

    if (ApplicationInfoEx.getInstanceEx().isEAP) {
      // The presence of the key marks an EAP build; its value stays empty.
      parameters["eap"] = ""
    }
  }

  override fun getUpdateMetadataUrl(): Url {
    return Urls.newFromEncoded(UPDATE_BASE_URL)
      .resolve("updates.xml")
      .addParameters(parameters)
  }

  override fun computePatchUrl(from: BuildNumber, to: BuildNumber): Url {
    // Mac on Arm64 gives mac_arm, other Mac gives mac, Windows gives win, and anything else gives
    // unix.
    val platform = if (SystemInfo.isMac) {
      if (CpuArch.isArm64()) "mac_arm" else "mac"
    }
    else if (SystemInfo.isWindows) {
      "win"
    }
    else {
      "unix"
    }

    // Example: from 241.1 to 241.2 on Windows resolves IC-241.1-241.2-patch-win.jar under the base
    // URL.
    return Urls.newFromEncoded(UPDATE_BASE_URL).resolve("IC-${from.asStringWithoutProductCode()}-${to.asStringWithoutProductCode()}-patch-${platform}.jar")
  }

  override fun getDownloadPageUrl(): Url? {
    return null
  }

  override fun getGettingStartedPageUrl(): Url? = null

  override fun getWhatIsNewPageUrl(): Url? = null

  override fun getYouTubeChannelUrl(): Url? = null

  override fun getHelpPageUrl(): ((String) -> Url)? {
    // Each call turns the topic into a query parameter on one fixed help page.
    return { topic: String ->
      Urls.newFromEncoded("https://developer.android.com/android-performance-analyzer")
        .addParameters(mapOf("topic" to topic))
    }
  }

  override fun getKeyboardShortcutsPdfUrl(): Url? = null

  override fun getBugReportUrl(): ((String) -> Url)? {
    // Delegates to the interface default, as do the two overrides below.
    return super.getBugReportUrl()
  }

  override fun getTechnicalSupportUrl(): ((String) -> Url)? {
    return super.getTechnicalSupportUrl()
  }

  override fun getFeedbackReporter(): FeedbackReporter? {
    return super.getFeedbackReporter()
  }
}
