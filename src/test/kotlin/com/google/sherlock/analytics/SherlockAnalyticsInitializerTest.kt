/*
 * Checks the consent handling of SherlockAnalyticsInitializer by reading the journal files it
 * spools under a temporary home folder. start sets the consent property, installs a fresh
 * Application, points every Environment system property at the temporary folder and runs the
 * initializer. started then fires appStarted on the registered lifecycle listeners, and only the
 * test that calls it expects a start ping. restore runs after each test and turns consent off and
 * puts back the saved Environment, because both are process-wide.
 */
package com.google.sherlock.analytics

import com.android.tools.analytics.Environment
import com.android.tools.sherlock.common.analytics.SherlockAnalytics
import com.android.tools.sherlock.common.analytics.log
import com.google.wireless.android.sdk.stats.SherlockEvent
import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.ConsentOptionsProvider
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import java.io.File
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class SherlockAnalyticsInitializerTest {
  @get:Rule val home = TemporaryFolder()

  /**
   * Captured before any test replaces Environment.instance, so restore can put the original back.
   */
  private val systemEnvironment = Environment.instance

  /** Starts the application as the host does, with the user's consent given or not, in a fresh home. */
  private fun start(consent: Boolean): Application {
    // The consent choice goes in through this system property before the initializer runs.
    System.setProperty("apa.usage.stats", consent.toString())
    val application = Application(emptyMap())
    ApplicationManager.setApplication(application)
    Environment.instance =
      object : Environment() {
        // Every system property lookup answers with the temporary folder, so the home directory,
        // and with it the spool, lies inside it.
        override fun getSystemProperty(property: SystemProperty) = home.root.path
      }
    runBlocking { SherlockAnalyticsInitializer().execute() }
    return application
  }

  private fun Application.started() = listeners(AppLifecycleListener::class.java).forEach { it.appStarted() }

  /** The journal lines written so far, oldest journal first. */
  private fun journal(): List<String> =
    File(home.root, ".android/apa/metrics/spool").listFiles().orEmpty().sortedBy { it.lastModified() }.flatMap { it.readLines() }

  @After
  fun restore() {
    // Consent off again, so no later test writes to this test's journal.
    ApplicationManager.getApplication().getService(ConsentOptionsProvider::class.java).setSendingUsageStatsAllowed(false)
    System.clearProperty("apa.usage.stats")
    Environment.instance = systemEnvironment
  }

  @Test
  fun withConsentTheStartPingAndLoggedEventsReachTheJournal() {
    start(consent = true).started()
    SherlockAnalytics.sherlockEvent(SherlockEvent.Type.GFXR_TRACE_LOADED).log()

    val journal = journal()
    // single also asserts that exactly one ping was written.
    val ping = journal.single { "kind=SHERLOCK_PING" in it }
    assertContains(ping, "brand=SHERLOCK")
    assertContains(ping, "product=SHERLOCK")
    assertTrue(journal.any { "type=GFXR_TRACE_LOADED" in it })
  }

  @Test
  fun withoutConsentEventsAreDropped() {
    start(consent = false).started()
    SherlockAnalytics.sherlockEvent(SherlockEvent.Type.GFXR_TRACE_LOADED).log()

    // Without consent the spool directory holds no lines at all.
    assertEquals(emptyList(), journal())
  }

  @Test
  fun withdrawnConsentLogsTheOptOutAndDropsLaterEventsAndGivenAgainLogsTheOptIn() {
    // started is never called in this test, so no start ping appears among the kinds.
    val consent = start(consent = true).getService(ConsentOptionsProvider::class.java)

    consent.setSendingUsageStatsAllowed(false)
    SherlockAnalytics.sherlockEvent(SherlockEvent.Type.DEVICE_TASK_EVENT).log()
    consent.setSendingUsageStatsAllowed(true)
    SherlockAnalytics.sherlockEvent(SherlockEvent.Type.GFXR_TRACE_LOADED).log()

    // Takes the text after kind= up to the next comma or closing parenthesis as the event kind.
    val kinds = journal().map { it.substringAfter("kind=").substringBefore(',').substringBefore(')') }
    assertFalse(journal().any { "DEVICE_TASK_EVENT" in it })
    // Process stats can arrive at any point and are filtered out. What remains must be the
    // opt-out, the opt-in, and the one event logged after consent was given again; the event
    // logged in between is dropped.
    assertEquals(listOf("OPTOUT_METRICS", "OPTIN_METRICS", "SHERLOCK_EVENT"), kinds.filter { it != "STUDIO_PROCESS_STATS" })
  }

  @Test
  fun disableAnalyticsAfterAnEarlierOptInJournalsNothing() {
    // The process stats of the first start may still come in; they are not what this checks.
    fun events() = journal().filter { "STUDIO_PROCESS_STATS" !in it }
    start(consent = true).started()
    // Snapshot after the first start, used as the baseline for the disabled start.
    val optedIn = events()

    // Set inside try/finally so the property can't leak into later tests even if the start throws.
    System.setProperty("disable.analytics", "true")
    try {
      start(consent = true).started()
      SherlockAnalytics.sherlockEvent(SherlockEvent.Type.GFXR_TRACE_LOADED).log()
    } finally {
      System.clearProperty("disable.analytics")
    }

    // The second start, with analytics disabled and consent still given, must add no lines beyond
    // the baseline.
    assertEquals(optedIn, events())
  }
}
