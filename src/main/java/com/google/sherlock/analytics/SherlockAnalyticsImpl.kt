/*
 * Keeps the opt-in setting of the Android analytics SDK in step with the IDE's usage-statistics
 * consent, and starts the usage tracker and publisher. The startup initializer calls
 * initializeUsageTrackerAndPublisher through getInstance. When the platform notifies the nested
 * listener of updated consents, the listener calls updateAndroidStudioMetrics. That method logs an
 * opt-out event before turning the setting off and saves the setting. On any change it re-runs
 * initialization and then logs an opt-in event. The disable.analytics property forces the stored
 * opt-in to false whatever the consent says.
 */
package com.google.sherlock.analytics

import com.android.tools.analytics.AnalyticsPublisher
import com.android.tools.analytics.AnalyticsSettings
import com.android.tools.analytics.AnalyticsStateManager
import com.android.tools.analytics.UsageTracker
import com.android.utils.ILogger
import com.google.wireless.android.sdk.stats.AndroidStudioEvent
import com.google.wireless.android.sdk.stats.OptInToMetrics
import com.google.wireless.android.sdk.stats.OptOutOfMetrics
import com.intellij.concurrency.JobScheduler
import com.intellij.ide.ConsentOptionsProvider
import com.intellij.ide.gdpr.DataSharingSettingsChangeListener
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.application
import java.io.IOException
import java.util.concurrent.TimeUnit

@Service
class SherlockAnalyticsImpl {

  private val androidLogger: ILogger = getAndroidLogger()

  // -Ddisable.analytics=true
  private val disableAnalytics = System.getProperty("disable.analytics", "false") == "true"

  /**
   * The listener is nested so that it can reach the service's private consentOptionsProvider and
   * updateAndroidStudioMetrics.
   */
  class MyDataSharingSettingsChangeListener : DataSharingSettingsChangeListener {
    override fun consentWritten() {
      // no-op - we are updating the metrics on consent updates only
    }

    override fun consentsUpdated() {
      val analyticsService = getInstance()
      val consentProvider = analyticsService.consentOptionsProvider
      val usageStatsAllowed = consentProvider.isSendingUsageStatsAllowed()
      analyticsService.updateAndroidStudioMetrics(usageStatsAllowed)
    }
  }

  /**
   * This is a getter rather than a stored value, so each access looks up the
   * ConsentOptionsProvider service again.
   */
  private val consentOptionsProvider: ConsentOptionsProvider
    get() = application.getService(ConsentOptionsProvider::class.java)


  // Syncs the opt-in state stored in the analytics settings with the IDE's consent.
  private fun updateAndroidStudioMetrics(allowed: Boolean) {
    val workerExecutor = JobScheduler.getScheduler()
    // Settings must be initialized before optedIn is read below.
    AnalyticsSettings.initialize(androidLogger, workerExecutor)
    // This is true only when the stored opt-in differed from the consent and saving did not throw.
    // An IOException is logged and counts as no change, so the tracker is not reinitialized.
    val updatedSettings = try {
      val changed = allowed != AnalyticsSettings.optedIn
      if (changed) {
        // Log the opt-out event before the setting changes.
        if (!allowed) {
          val optOutEvent =
            AndroidStudioEvent.newBuilder()
              .setKind(AndroidStudioEvent.EventKind.OPTOUT_METRICS)
              .setOptOutOfMetrics(OptOutOfMetrics.newBuilder())
          UsageTracker.log(optOutEvent)
        }
        // Example: with consent granted and disable.analytics set, false is stored here, yet
        // changed is still true, so the block below still runs.
        AnalyticsSettings.optedIn = allowed && !disableAnalytics
        AnalyticsSettings.saveSettings()
      }
      changed
    } catch (e: IOException) {
      androidLogger.error(e, "Unable to update analytics settings")
      false
    }

    if (updatedSettings) {
      // Re-running initialization hands the new opt-in state to AnalyticsStateManager and the
      // tracker before the opt-in event is logged.
      initializeUsageTrackerAndPublisher()

      // Log an opt-in event (opt-out events are logged above).
      if (allowed) {
        val optInEvent =
          AndroidStudioEvent.newBuilder()
            .setKind(AndroidStudioEvent.EventKind.OPTIN_METRICS)
            .setOptInToMetrics(OptInToMetrics.newBuilder())
        UsageTracker.log(optInEvent)
      }
    }
  }

  /**
   * The method initializes the settings, reconciles opt-in with consent, and then sets up the
   * tracker and publisher. If anything in the try block throws, it returns early, and neither the
   * journal limits nor the publisher are set up.
   */
  fun initializeUsageTrackerAndPublisher() {
    val workerExecutor = JobScheduler.getScheduler()

    // Initialize the global analytics settings.
    AnalyticsSettings.initialize(
      androidLogger,
      if (application.isUnitTestMode) null else workerExecutor
    )

    try {
      val consentOptionsProvider = consentOptionsProvider
      val ijOptedIn = consentOptionsProvider.isSendingUsageStatsAllowed
      // Keep the analytics settings in line with the IDE's consent.
      if (AnalyticsSettings.optedIn != (ijOptedIn && !disableAnalytics)) {
        AnalyticsSettings.optedIn = ijOptedIn && !disableAnalytics
        AnalyticsSettings.saveSettings()
      }

      AnalyticsStateManager.setDataSharing(AnalyticsSettings.optedIn)
      UsageTracker.initialize(workerExecutor)
    } catch (e: Exception) {
      androidLogger.warning("Unable to initialize analytics tracker: " + e.message)
      return
    }

    UsageTracker.setMaxJournalTime(10, TimeUnit.MINUTES)
    UsageTracker.maxJournalSize = 1000

    val version = ApplicationInfo.getInstance().strictVersion
    AnalyticsPublisher.initialize(androidLogger, workerExecutor, version)

    // Publish once after 10 seconds
    workerExecutor.schedule(
      Runnable { AnalyticsPublisher.publish() }, 10, TimeUnit.SECONDS
    )
  }


  companion object {
    /**
     * Returns the application-level instance, which the nested listener also uses to reach the
     * shared opt-in logic.
     */
    fun getInstance(): SherlockAnalyticsImpl {
      return application.getService(SherlockAnalyticsImpl::class.java)
    }
  }

  /**
   * Properties and init blocks run in declaration order, so disableAnalytics is already read here.
   * The warning therefore reflects the same value that every later sync uses.
   */
  init {
    if (disableAnalytics) {
      Logger.getInstance(SherlockAnalyticsImpl::class.java).warn(
        "disable.analytics is set. Analytics will be disabled!")
    }
  }
}
