package com.google.sherlock.deviceconnection.adb

import java.time.Duration

/** Default timeout. */
val DEFAULT_TIMEOUT: Duration = Duration.ofSeconds(5)

/** Timeout for stopping the ADB server. */
val ADB_STOP_TIMEOUT: Duration = Duration.ofSeconds(2)
/**
 * 5037 is the port the adb server listens on by default.
 */
private const val DEFAULT_ADB_PORT: Int = 5037
private const val ADB_SERVER_LAUNCHED_MESSAGE: String = "daemon started successfully"
