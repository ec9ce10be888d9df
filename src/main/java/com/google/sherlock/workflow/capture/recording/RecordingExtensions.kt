/*
 * Gives a Device direct calls for writing a global setting and checking whether a package is
 * running, each made over connection().
 */
package com.google.sherlock.workflow.capture.recording

import com.google.sherlock.deviceconnection.connection
import com.google.sherlock.register.Device

suspend fun Device.addToGlobalSetting(setting: String, value: String) =
  com.android.tools.profiler.deviceconnection.addToGlobalSetting(connection(), setting, value)
/**
 * Asks the device's connection whether packageName is currently running.
 */
suspend fun Device.isRunning(packageName: String) =
  connection().isPackageRunning(packageName)
