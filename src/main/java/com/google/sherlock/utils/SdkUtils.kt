/*
 * Resolves the Android SDK location from the settings page or from the environment.
 */
package com.google.sherlock.utils

import com.android.tools.apa.settings.sdk.AndroidSdkSettings
import java.io.File

object SdkUtils {
  /** The Android SDK: the path set on the settings page, else `ANDROID_HOME`; null when neither is set. */
  fun getAndroidSdk(): File? {
    // A blank settings path falls back to ANDROID_HOME, and an unset variable becomes an empty
    // string.
    val path = AndroidSdkSettings.getInstance().state.sdkPath.ifBlank { System.getenv("ANDROID_HOME").orEmpty() }
    // A blank result gives null; whether the directory exists is not checked here.
    return path.takeIf { it.isNotBlank() }?.let { File(it) }
  }
}
