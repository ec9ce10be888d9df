/*
 * Drives the update strategy customization through the update.channel system property and through
 * build numbers parsed from text. The channel test changes the property between calls and gets
 * different channels, so the strategy reads the property on each call, and the after-method clears
 * it. The version test compares builds whose components differ in only one place. It also passes a
 * build number with no components, which must throw.
 */
package com.google.sherlock.updates

import com.intellij.openapi.updateSettings.impl.ChannelStatus
import com.intellij.openapi.util.BuildNumber
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.After
import org.junit.Test

class AndroidPerformanceAnalyzerUpdateStrategyCustomizationTest {
  private val strategy = AndroidPerformanceAnalyzerUpdateStrategyCustomization()

  private fun build(text: String) = BuildNumber.fromString(text)!!

  @After
  fun clearChannel() {
    System.clearProperty("update.channel")
  }

  @Test
  fun channelComesFromTheUpdateChannelProperty() {
    fun channelFor(value: String?): ChannelStatus {
      // Passing null clears the property, so the last case covers an unset channel.
      if (value == null) System.clearProperty("update.channel") else System.setProperty("update.channel", value)
      return strategy.changeDefaultChannel(ChannelStatus.RELEASE)
    }
    // Canary with a capital letter still maps to EAP, and both internal and an unset property map
    // to MILESTONE.
    assertEquals(ChannelStatus.EAP, channelFor("Canary"))
    assertEquals(ChannelStatus.RELEASE, channelFor("stable"))
    assertEquals(ChannelStatus.MILESTONE, channelFor("internal"))
    assertEquals(ChannelStatus.MILESTONE, channelFor(null))
  }

  @Test
  fun lastBuildComponentDecidesNewerAndMajorVersion() {
    // 5.1.7 against 5.2.6 is true and the swap is false, so the last component outweighs the
    // middle one. 5.2.7 against 5.1.7, with equal last components, is true.
    assertTrue(strategy.isNewerVersion(build("IC-5.1.7"), build("IC-5.2.6")))
    assertFalse(strategy.isNewerVersion(build("IC-5.2.6"), build("IC-5.1.7")))
    assertTrue(strategy.isNewerVersion(build("IC-5.2.7"), build("IC-5.1.7")))
    // 251.3 and 252.3 share their last component and count as the same major version.
    assertTrue(strategy.haveSameMajorVersion(build("IC-251.3"), build("IC-252.3")))
    // A BuildNumber made from the product code alone has no components to compare, and the
    // strategy throws IllegalStateException.
    assertFailsWith<IllegalStateException> { strategy.isNewerVersion(BuildNumber("IC"), build("IC-1.2")) }
  }
}
