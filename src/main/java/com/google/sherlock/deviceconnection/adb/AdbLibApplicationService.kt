package com.google.sherlock.deviceconnection.adb

import com.android.adblib.AdbSession
import com.android.adblib.AdbSessionHost
import com.google.sherlock.utils.SdkUtils
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.application
import java.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Default timeout. */
val DEFAULT_TIMEOUT: Duration = Duration.ofSeconds(5)

/** Timeout for stopping the ADB server. */
val ADB_STOP_TIMEOUT: Duration = Duration.ofSeconds(2)
/**
 * 5037 is the port the adb server listens on by default.
 */
private const val DEFAULT_ADB_PORT: Int = 5037
private const val ADB_SERVER_LAUNCHED_MESSAGE: String = "daemon started successfully"

/**
 * Holds the adblib session through which the devices are reached. The adb server belongs to the
 * Android SDK that [SdkUtils] finds, so a changed SDK path gives a new session.
 */
@Service(Service.Level.APP)
class AdbLibApplicationService {
  private val ready = MutableStateFlow(false)

  @Volatile
  var session: AdbSession = createSession()
    private set

  /** True while a session is up. */
  fun isReady(): StateFlow<Boolean> = ready.asStateFlow()

  /** Replaces the session after the SDK path (so the adb server to use) has changed. */
  fun updateAdbServerConfiguration() {
    ready.value = false
    session.close()
    session = createSession()
  }

  private fun createSession(): AdbSession {
    LOG.info("Starting an adb session on port $DEFAULT_ADB_PORT, adb from ${SdkUtils.getAndroidSdk() ?: "no SDK"}")
    return AdbSession.create(AdbSessionHost()).also { ready.value = true }
  }

  companion object {
    private val LOG = Logger.getInstance(AdbLibApplicationService::class.java)

    fun getInstance(): AdbLibApplicationService = application.getService(AdbLibApplicationService::class.java)
  }
}
