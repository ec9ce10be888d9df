/*
 * Types that report an APK install: whether it was skipped, fresh or a reinstall, how long it took
 * and whether removing an earlier install failed. A failure also carries the step it stopped at.
 */
package com.android.tools.profiler.utils

import kotlin.time.Duration

enum class ApkInstallKind {
  /** The same APK was installed already. */
  SKIPPED_UP_TO_DATE,
  FRESH,
  REINSTALL,
}

/** The steps of an APK install, in order. */
enum class ApkInstallStep {
  QUERY_PACKAGE,
  HASH_CHECK,
  PUSH,
  PM_INSTALL,
  GRANT_APPOPS,
  GRANT_PM_PERMISSIONS,
}

/**
 * The result of an install that succeeded, including one skipped as up to date.
 */
data class ApkInstallOutcome(val kind: ApkInstallKind, val duration: Duration, val previousUninstallFailed: Boolean)

/**
 * An APK install failed at [step] with [cause]. [kind] is known once the package was queried, and
 * [pmInstallErrorCode] (such as `INSTALL_FAILED_INSUFFICIENT_STORAGE`) when `pm install` refused it.
 */
class ApkInstallException(
  val step: ApkInstallStep,
  cause: Throwable,
  val duration: Duration,
  val previousUninstallFailed: Boolean,
  val kind: ApkInstallKind?,
  val pmInstallErrorCode: String?,
) : Exception("Installing the APK failed at $step: ${cause.message}", cause)
