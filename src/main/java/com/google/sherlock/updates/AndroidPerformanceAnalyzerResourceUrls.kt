/*
 * Builds the URLs that the IDE's update and help features request. The constructor fills one
 * parameter map once, and every read of updateMetadataUrl appends it to updates.xml under a base
 * URL that an environment variable can override. computePatchUrl names a per-platform patch jar
 * under the same base. Among the page URLs, only the help page is built; the rest are null.
 */
package com.google.sherlock.updates

import com.android.tools.analytics.InstallationId
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ex.ApplicationInfoEx
import com.intellij.openapi.updateSettings.impl.ExternalUpdateManager
import com.intellij.openapi.util.BuildNumber
import com.intellij.openapi.util.SystemInfo
import com.intellij.platform.ide.customization.ExternalProductResourceUrls
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.system.CpuArch

class AndroidPerformanceAnalyzerResourceUrls() : ExternalProductResourceUrls {
  private val parameters = HashMap<String, String>()

  companion object {
    // Read once, when the class is first used, and shared by both the metadata URL and the patch
    // URL.
    private val UPDATE_BASE_URL =
      System.getenv("APA_UPDATE_URL") ?: "https://dl.google.com/android/apa/patches"
  }

  init {
    parameters["build"] = ApplicationInfo.getInstance().build.asString()
    parameters["uid"] = InstallationId.get()
    parameters["os"] = SystemInfo.OS_NAME + " " + SystemInfo.OS_VERSION

    val updateManager = ExternalUpdateManager.ACTUAL
    if (updateManager != null) {
      // Toolbox gets a fixed label instead of its toolName, any other manager reports its own
      // toolName, and with no manager the parameter is left out.
      val name =
        if (updateManager == ExternalUpdateManager.TOOLBOX) "Toolbox"
        else updateManager.toolName
      parameters["manager"] = name
    }

    if (ApplicationInfoEx.getInstanceEx().isEAP) {
      // Added with an empty value on EAP builds and absent otherwise.
      parameters["eap"] = ""
    }
  }

  override val updateMetadataUrl: Url
    get() = Urls.newFromEncoded(UPDATE_BASE_URL).resolve("updates.xml").addParameters(parameters)

  override fun computePatchUrl(from: BuildNumber, to: BuildNumber): Url? {
    // Arm64 Macs get mac_arm, other Macs get mac, Windows gets win, and every other OS gets unix.
    val platform = if (SystemInfo.isMac) {
      if (CpuArch.isArm64()) "mac_arm" else "mac"
    }
    else if (SystemInfo.isWindows) {
      "win"
    }
    else {
      "unix"
    }

    // For example, going from 241.100 to 241.200 on Windows resolves
    // IC-241.100-241.200-patch-win.jar against the base URL.
    return Urls.newFromEncoded(UPDATE_BASE_URL).resolve("IC-${from.asStringWithoutProductCode()}-${to.asStringWithoutProductCode()}-patch-${platform}.jar")
  }

  override val downloadPageUrl: Url?
    get() = null

  override val gettingStartedPageUrl: Url?
    get() = null

  override val whatIsNewPageUrl: Url?
    get() = null

  override val youTubeChannelUrl: Url?
    get() = null

  /**
   * Each read returns a new lambda that puts the topic id into the topic query parameter of the
   * fixed developer page.
   */
  override val helpPageUrl: ((String) -> Url)?
    get() = { topicId ->
      Urls.newFromEncoded("https://developer.android.com/android-performance-analyzer")
        .addParameters(mapOf("topic" to topicId))
    }

  override val keyboardShortcutsPdfUrl: Url?
    get() = null
}
