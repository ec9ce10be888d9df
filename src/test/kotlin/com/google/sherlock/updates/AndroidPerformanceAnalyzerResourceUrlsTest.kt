/*
 * Sets the update channel property and points the settings home at a temporary directory, then
 * starts an application from the plugin descriptor. It asks the host's update check for its
 * address and the registered resource URLs for a patch address. The first test splits the query
 * string and checks that exactly build, channel, os and uid are sent, with the canary property
 * sent as the eap channel. The second test expects both builds and the platform in the patch
 * address.
 */
package com.google.sherlock.updates

import com.android.tools.analytics.AnalyticsPaths
import com.intellij.ide.plugins.PluginXml
import com.intellij.idea.UpdateCheck
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.BuildNumber
import com.intellij.openapi.util.SystemInfo
import java.nio.file.Files
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test

/** The address the host's update check builds from the registered resource URLs and update strategy. */
class AndroidPerformanceAnalyzerResourceUrlsTest {
  @Before
  fun startApplication() {
    System.setProperty("update.channel", "canary")
    // The installation id is kept there.
    AnalyticsPaths.overrideAndroidSettingsHomeDirectory(Files.createTempDirectory("android-home").toString())
    val plugin = PluginXml.load()
    ApplicationManager.setApplication(Application(plugin.services("applicationService"), plugin))
  }

  @After
  fun clearChannel() {
    // Cleared so the canary channel does not leak into tests that read update.channel.
    System.clearProperty("update.channel")
  }

  @Test
  fun updateUrlCarriesBuildAndChannel() {
    val url = UpdateCheck.updateUrl()!!.toExternalForm()
    assertTrue(url.startsWith("https://dl.google.com/android/apa/patches/updates.xml?"), url)
    // Each pair is split at its first =, so a value that holds a further = keeps it whole.
    val parameters = url.substringAfter('?').split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
    assertEquals("IC-252.1.1", parameters["build"])
    assertEquals("eap", parameters["channel"])
    assertTrue(parameters.getValue("uid").isNotEmpty())
    // Sorting the keys makes the check independent of the order the parameters appear in.
    assertEquals(listOf("build", "channel", "os", "uid"), parameters.keys.sorted())
  }

  @Test
  fun patchUrlNamesBothBuildsAndThePlatform() {
    val platform = if (SystemInfo.isMac) "mac" else if (SystemInfo.isWindows) "win" else "unix"
    val url = AndroidPerformanceAnalyzerResourceUrls().computePatchUrl(BuildNumber.fromString("IC-241.1")!!, BuildNumber.fromString("IC-241.2")!!)
    assertTrue(url.toString().startsWith("https://dl.google.com/android/apa/patches/IC-241.1-241.2-patch-$platform"), url.toString())
  }
}
