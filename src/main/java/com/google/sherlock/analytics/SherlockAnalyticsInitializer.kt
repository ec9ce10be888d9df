/*
 * Sets up analytics once the IDE application has initialized. It points the analytics SDK's
 * settings directory at a folder under the user's home, then lets SherlockAnalyticsImpl initialize
 * the tracker and publisher. After that it stamps the tracker with the IDE version, the brand and
 * the internal flag, and hands the shared scheduler to SherlockUsageTracker.
 */
package com.google.sherlock.analytics

import com.android.tools.analytics.AnalyticsPaths
import com.android.tools.analytics.Environment
import com.android.tools.analytics.UsageTracker
import com.google.wireless.android.sdk.stats.AndroidStudioEvent
import com.intellij.concurrency.JobScheduler
import com.intellij.ide.ApplicationInitializedListener
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.application
import kotlinx.io.files.Path

/**
 * Initializes Sherlock specific analytics.
 */
class SherlockAnalyticsInitializer : ApplicationInitializedListener {

  override suspend fun execute() {
    logger.info("Initializing analytics")
    val sherlockAnalyticsHome = getSherlockAnalyticsHome()

    // Override the Android settings home directory used by the analytics SDK
    // with $HOME/.android/apa.
    AnalyticsPaths.overrideAndroidSettingsHomeDirectory(sherlockAnalyticsHome.toString())

    SherlockAnalyticsImpl.getInstance().initializeUsageTrackerAndPublisher()

    // Set default parameters
    val ideaVersionId = ApplicationInfo.getInstance().strictVersion
    UsageTracker.version = ideaVersionId
    UsageTracker.ideBrand = AndroidStudioEvent.IdeBrand.SHERLOCK
    if (application.isInternal) {
      UsageTracker.ideaIsInternal = true
    }

    // Set up the Sherlock usage tracker.
    SherlockUsageTracker.setup(JobScheduler.getScheduler())
  }

  private fun getSherlockAnalyticsHome(): Path {
    val userHome = Environment.instance.getSystemProperty(
      Environment.SystemProperty.USER_HOME
    )
    // USER_HOME is asserted non-null. If the property is missing, this throws and the rest of
    // execute is skipped.
    return Path(userHome!!, ".android/apa")
  }

  /**
   * Although declared after execute, the logger is set when the instance is constructed, so it is
   * ready before execute runs.
   */
  private val logger = Logger.getInstance(this::class.java)
}
