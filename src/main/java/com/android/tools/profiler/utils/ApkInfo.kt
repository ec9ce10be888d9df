/*
 * Describes an APK to install by its package name, file, and the app ops and permissions to grant;
 * ApaApk builds one for its fixed package with nothing to grant.
 */
package com.android.tools.profiler.utils

import java.nio.file.Path

/** An APK the program installs on devices: its package, its file, and the app ops and permissions it is granted. */
data class ApkInfo(
  val packageName: String,
  val path: Path,
  val appOps: List<String> = emptyList(),
  val permissions: List<String> = emptyList(),
)

/** The Android Performance Analyzer helper app, whose service writes the package and device-info files. */
object ApaApk {
  const val PACKAGE_NAME = "com.google.androidperformanceanalyzer"

  fun apkInfo(path: Path) = ApkInfo(PACKAGE_NAME, path)
}
