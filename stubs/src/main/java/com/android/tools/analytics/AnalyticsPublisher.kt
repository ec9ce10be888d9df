// Stand-in for the analytics library (com.android.tools.analytics), the maker's package: the called members only.
package com.android.tools.analytics

import com.android.utils.ILogger
import java.io.File
import java.util.concurrent.ScheduledExecutorService

/**
 * Hands the completed journals of the spool directory to the upload server while data sharing is
 * on (else it is the null publisher). A journal is deleted once the server took it.
 */
object AnalyticsPublisher {
  private var logger: ILogger? = null
  private var version: String = ""

  @JvmStatic
  fun initialize(logger: ILogger, scheduler: ScheduledExecutorService, version: String) {
    this.logger = logger
    this.version = version
  }

  @JvmStatic
  fun publish() {
    if (!AnalyticsStateManager.isDataSharingEnabled) return
    val current = UsageTracker.currentJournal
    val journals =
      AnalyticsPaths.spoolDirectory.toFile().listFiles { file -> file.name.endsWith(".trk") && file != current }.orEmpty()
    for (journal in journals.sortedBy { it.name }) {
      if (UploadServer.upload(journal, version, logger)) journal.delete()
    }
  }
}

/**
 * Stand-in for the analytics upload server, which is not rebuilt: it takes nothing over the
 * network, so every journal stays in the spool directory.
 */
internal object UploadServer {
  fun upload(journal: File, version: String, logger: ILogger?): Boolean {
    logger?.info("Analytics journal %s (version %s) not uploaded: the upload server is a stand-in", journal.name, version)
    return false
  }
}
