// Stand-in for the analytics library (com.android.tools.analytics), the maker's package: the called members only.
package com.android.tools.analytics

import com.android.utils.ILogger
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ScheduledExecutorService
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The user's analytics settings, kept in `analytics.settings` (JSON) under
 * [AnalyticsPaths.androidSettingsHome]: an anonymous user id and whether the user opted in.
 */
object AnalyticsSettings {
  @Serializable private data class SettingsFile(val userId: String, val hasOptedIn: Boolean = false)

  private val json = Json { ignoreUnknownKeys = true }
  private var userId: String = UUID.randomUUID().toString()

  /** Whether usage events are kept; false until [initialize] reads a file that says otherwise. */
  @JvmStatic
  @Volatile
  var optedIn: Boolean = false

  private val file: File
    get() = AnalyticsPaths.androidSettingsHome.resolve("analytics.settings").toFile()

  /** Reads the settings file; without one (or with an unreadable one), the user has not opted in. */
  @JvmStatic
  @Synchronized
  fun initialize(logger: ILogger, scheduler: ScheduledExecutorService?) {
    val settings =
      try {
        if (file.isFile) json.decodeFromString<SettingsFile>(file.readText()) else null
      } catch (e: Exception) {
        logger.warning("Unable to read analytics settings %s: %s", file, e.message)
        null
      }
    userId = settings?.userId ?: UUID.randomUUID().toString()
    optedIn = settings?.hasOptedIn ?: false
  }

  /** Writes the settings file. */
  @JvmStatic
  @Synchronized
  @Throws(IOException::class)
  fun saveSettings() {
    val target = file
    target.parentFile.mkdirs()
    target.writeText(json.encodeToString(SettingsFile.serializer(), SettingsFile(userId, optedIn)))
  }
}
