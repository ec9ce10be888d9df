/*
 * Builds SherlockEvent ApkInstallMetadata builders that record how an APK install ended: success,
 * cancelled or error. The functions return builders rather than built messages, so the caller can
 * still add fields or build them. On error, an ApkInstallException supplies the failed step,
 * duration, kind and package-manager error code. Any other exception records only a failure cause.
 * Private extension functions turn the local install enums, exception types and package-manager
 * error strings into the matching proto enums.
 */
package com.google.sherlock.register

import com.android.tools.profiler.deviceconnection.adb.AdbLibUtils.ShellCommandFailedException
import com.android.tools.profiler.utils.ApkInstallException
import com.android.tools.profiler.utils.ApkInstallKind
import com.android.tools.profiler.utils.ApkInstallOutcome
import com.android.tools.profiler.utils.ApkInstallStep
import com.google.wireless.android.sdk.stats.SherlockEvent
import java.nio.file.NoSuchFileException
import java.util.concurrent.TimeoutException

internal object ApkInstallMetrics {
  /**
   * The duration is cut to whole milliseconds and then narrowed to Int.
   */
  fun success(
    apk: SherlockEvent.ApkInstallMetadata.Apk,
    outcome: ApkInstallOutcome,
  ) =
    SherlockEvent.ApkInstallMetadata.newBuilder()
      .setApk(apk)
      .setStatus(SherlockEvent.ApkInstallMetadata.ApkInstallStatus.APK_INSTALL_STATUS_SUCCESS)
      .setKind(outcome.kind.toProto())
      .setDurationMs(outcome.duration.inWholeMilliseconds.toInt())
      .setPreviousUninstallFailed(outcome.previousUninstallFailed)

  fun cancelled(apk: SherlockEvent.ApkInstallMetadata.Apk) =
    SherlockEvent.ApkInstallMetadata.newBuilder()
      .setApk(apk)
      .setStatus(SherlockEvent.ApkInstallMetadata.ApkInstallStatus.APK_INSTALL_STATUS_CANCELLED)

  /**
   * isDeviceOnline overrides the exception type. A device that is not online is always reported as
   * disconnected.
   */
  fun failure(apk: SherlockEvent.ApkInstallMetadata.Apk, exception: Exception, isDeviceOnline: Boolean) =
    SherlockEvent.ApkInstallMetadata.newBuilder().apply {
      setApk(apk)
      setStatus(SherlockEvent.ApkInstallMetadata.ApkInstallStatus.APK_INSTALL_STATUS_ERROR)
      if (exception is ApkInstallException) {
        setFailedStep(exception.step.toProto())
        // The wrapped cause may be null. Because failureCause is defined on a nullable Throwable,
        // a null cause gives UNKNOWN, or DEVICE_DISCONNECTED when the device is offline.
        setFailureCause(exception.cause.failureCause(isDeviceOnline))
        setDurationMs(exception.duration.inWholeMilliseconds.toInt())
        setPreviousUninstallFailed(exception.previousUninstallFailed)
        // Kind and pm error code are optional. Their proto fields stay unset when they are null.
        exception.kind?.let { setKind(it.toProto()) }
        exception.pmInstallErrorCode?.let { setPmInstallError(it.pmInstallError()) }
      } else {
        // Exceptions that are not ApkInstallException give no step, duration or kind.
        setFailureCause(exception.failureCause(isDeviceOnline))
      }
    }

  /**
   * Checks run in order, and the first match wins. For example, a TimeoutException on an offline
   * device is reported as DEVICE_DISCONNECTED, not TIMEOUT.
   */
  private fun Throwable?.failureCause(isDeviceOnline: Boolean) =
    when {
      !isDeviceOnline ->
        SherlockEvent.ApkInstallMetadata.ApkInstallFailureCause
          .APK_INSTALL_FAILURE_CAUSE_DEVICE_DISCONNECTED
      this is ShellCommandFailedException ->
        SherlockEvent.ApkInstallMetadata.ApkInstallFailureCause
          .APK_INSTALL_FAILURE_CAUSE_SHELL_COMMAND_FAILED
      this is NoSuchFileException ->
        SherlockEvent.ApkInstallMetadata.ApkInstallFailureCause
          .APK_INSTALL_FAILURE_CAUSE_HOST_FILE_MISSING
      this is TimeoutException ->
        SherlockEvent.ApkInstallMetadata.ApkInstallFailureCause.APK_INSTALL_FAILURE_CAUSE_TIMEOUT
      else ->
        SherlockEvent.ApkInstallMetadata.ApkInstallFailureCause.APK_INSTALL_FAILURE_CAUSE_UNKNOWN
    }

  private val BAD_CERTIFICATE_CODES =
    setOf("INSTALL_PARSE_FAILED_NO_CERTIFICATES", "INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES")

  private fun String.pmInstallError(): SherlockEvent.ApkInstallMetadata.PmInstallError =
    when {
      // This must come before the prefix check, because both certificate codes also start with
      // INSTALL_PARSE_FAILED_.
      this in BAD_CERTIFICATE_CODES ->
        SherlockEvent.ApkInstallMetadata.PmInstallError.PM_INSTALL_ERROR_BAD_CERTIFICATES
      startsWith("INSTALL_PARSE_FAILED_") ->
        SherlockEvent.ApkInstallMetadata.PmInstallError.PM_INSTALL_ERROR_PARSE_FAILED
      else ->
        SherlockEvent.ApkInstallMetadata.PmInstallError.entries.firstOrNull {
          // For example, INSTALL_FAILED_FOO matches an entry named PM_INSTALL_ERROR_FOO if one
          // exists. A code without that prefix is appended whole. When no entry matches, the
          // result is OTHER.
          it.name == "PM_INSTALL_ERROR_${removePrefix("INSTALL_FAILED_")}"
        } ?: SherlockEvent.ApkInstallMetadata.PmInstallError.PM_INSTALL_ERROR_OTHER
    }

  /**
   * The when is exhaustive over the local enum, so adding a constant there will not compile until
   * a mapping is added here.
   */
  private fun ApkInstallKind.toProto() =
    when (this) {
      ApkInstallKind.SKIPPED_UP_TO_DATE ->
        SherlockEvent.ApkInstallMetadata.ApkInstallKind.APK_INSTALL_KIND_SKIPPED_UP_TO_DATE
      ApkInstallKind.FRESH -> SherlockEvent.ApkInstallMetadata.ApkInstallKind.APK_INSTALL_KIND_FRESH
      ApkInstallKind.REINSTALL ->
        SherlockEvent.ApkInstallMetadata.ApkInstallKind.APK_INSTALL_KIND_REINSTALL
    }

  /**
   * This is also exhaustive: each install step maps to exactly one proto step.
   */
  private fun ApkInstallStep.toProto() =
    when (this) {
      ApkInstallStep.QUERY_PACKAGE ->
        SherlockEvent.ApkInstallMetadata.ApkInstallStep.APK_INSTALL_STEP_QUERY_PACKAGE
      ApkInstallStep.HASH_CHECK ->
        SherlockEvent.ApkInstallMetadata.ApkInstallStep.APK_INSTALL_STEP_HASH_CHECK
      ApkInstallStep.PUSH -> SherlockEvent.ApkInstallMetadata.ApkInstallStep.APK_INSTALL_STEP_PUSH
      ApkInstallStep.PM_INSTALL ->
        SherlockEvent.ApkInstallMetadata.ApkInstallStep.APK_INSTALL_STEP_PM_INSTALL
      ApkInstallStep.GRANT_APPOPS ->
        SherlockEvent.ApkInstallMetadata.ApkInstallStep.APK_INSTALL_STEP_GRANT_APPOPS
      ApkInstallStep.GRANT_PM_PERMISSIONS ->
        SherlockEvent.ApkInstallMetadata.ApkInstallStep.APK_INSTALL_STEP_GRANT_PM_PERMISSIONS
    }
}
