/*
 * Checks the configured Android SDK location on each call and shows a warning notification when it
 * is unset or not a directory.
 */
package com.google.sherlock.utils

import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType

/** Tells the user when no Android SDK is found, since devices are reached through its adb. */
object SdkNotificationChecker {
  /**
   * Shows a warning when neither the settings page nor `ANDROID_HOME` names an SDK, or when the
   * named directory does not exist.
   */
  fun checkAndroidSdkAndNotify() {
    val sdk = SdkUtils.getAndroidSdk()
    // An existing directory makes the function return early, so no notification is built.
    val problem =
      when {
        sdk == null -> "No Android SDK is set."
        !sdk.isDirectory -> "The Android SDK directory $sdk does not exist."
        else -> return
      }
    // If no notification group with this id is registered, the ?. calls skip the warning without
    // an error. Passing null to notify ties the warning to no project.
    NotificationGroupManager.getInstance()
      .getNotificationGroup("Android SDK")
      ?.createNotification(
        "Android SDK",
        "$problem Set its location in Settings > Android Performance Analyzer > Android SDK Location, or set ANDROID_HOME.",
        NotificationType.WARNING,
      )
      ?.notify(null)
  }
}
