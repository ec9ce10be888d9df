package com.google.sherlock.frame.performance

import com.google.common.base.Throwables
import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.GfxrCaptureInfo
import com.google.sherlock.frame.benchmark.report.ReportFormatters
import com.google.sherlock.task.DeviceTaskService
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

class TimelinePanelModel(val project: Project, val scope: CoroutineScope) : BaseModel {
  private val captureInfo = project.service<GfxrCaptureInfo>()
  internal val dispatcher = Dispatchers.IO
  internal val taskService = project.service<DeviceTaskService>()
  internal val _taskStatuses = MutableStateFlow<Map<TaskKind, TaskStatus>>(emptyMap())
  private val _isBenchmarkReportExportActive = MutableStateFlow(false)
  internal val _replayJob = MutableStateFlow<Job?>(null)
  /**
   * Exports failing with this skip file cleanup and the failure notification.
   */
  class CacheMissException : Exception("Task cache miss")

  /**
   * Executes a file export operation with shared boilerplate.
   *
   * @param notificationGroupId The ID for the notification group.
   * @param fileExtension The extension to use for the export file on disk.
   * @param exportAction Suspend lambda that performs the actual export. The target [File] is passed as an argument.
   */
  private suspend fun executeFileExport(
    notificationGroupId: String,
    fileExtension: String,
    strategy: ExecutionStrategy,
    exportAction: suspend (targetFile: File) -> Unit,
  ) {
    // Output sits beside the capture with its extension swapped, e.g. "scene.gfxr" with "json"
    // becomes "scene.json".
    val fileName = "${captureInfo.files.gfxr.nameWithoutExtension}.$fileExtension"
    val finalFile = File(captureInfo.files.gfxr.parentFile, fileName)

    withContext(dispatcher) { prepareExportFile(finalFile, strategy) }

    val notificationGroup = com.intellij.notification.NotificationGroupManager.getInstance()
      .getNotificationGroup(notificationGroupId)
    try {
      exportAction(finalFile)

      LocalFileSystem.getInstance().refreshAndFindFileByIoFile(finalFile)
    }
    catch (e: Exception) {
      // Cancellation (other than timeouts) and cache misses propagate without cleanup or a failure notification.
      if (e !is CacheMissException && (e !is CancellationException || e is TimeoutCancellationException)) {
        if (finalFile.exists()) {
          // Cleanup failures are swallowed so the original export error is the one rethrown.
          runCatching {
            withContext(dispatcher) { cleanUpExport(finalFile) }
            LocalFileSystem.getInstance().refreshAndFindFileByIoFile(finalFile)
          }
        }
        if (!project.isDisposed) {
          // Uses the root cause's message flattened to one line; a missing or blank message falls
          // back to generic text.
          val errorMessage = Throwables.getRootCause(e).message
            ?.let { ReportFormatters.sanitizeSingleLine(it) }
            ?.takeIf { it.isNotBlank() }
            ?: "An unknown error occurred"
          notificationGroup?.createNotification(
            "Export failed",
            errorMessage,
            NotificationType.ERROR
          )?.notify(project)
        }
      }
      // Always rethrown after handling, so callers still see every failure, including
      // cancellation.
      throw e
    }

    if (!project.isDisposed) {
      notificationGroup?.createNotification("Export complete", "${finalFile.name} has been saved", NotificationType.INFORMATION)?.let {
        if (com.intellij.ide.actions.RevealFileAction.isSupported()) {
          it.addAction(
            NotificationAction.createSimpleExpiring(com.intellij.ide.actions.RevealFileAction.getActionName()) {
              // The file may have been removed after the notification was shown.
              if (finalFile.exists()) {
                com.intellij.ide.actions.RevealFileAction.openFile(finalFile)
              }
            })
        }
        it.notify(project)
      }
    }
  }

  fun enqueueRenderDocCapture() {
    val deviceId = captureInfo.metadata.deviceId
    val existingTasks = taskService.getTasks(deviceId).value
    val group = com.intellij.notification.NotificationGroupManager.getInstance().getNotificationGroup("Export to RenderDoc")

    // The queued notice appears only when other tasks or a replay are already active.
    if ((existingTasks.isNotEmpty() || _replayJob.value?.isActive == true) && !project.isDisposed && group != null) {
      group.createNotification("Export queued", "Export to RenderDoc task has been queued behind running tasks.", NotificationType.INFORMATION)
        ?.notify(project)
    }

    val kind = TaskKind.EXPORT_RENDER_DOC
    _taskStatuses.update { it + (kind to TaskStatus(kind)) }
    enqueueTasks(ExecutionStrategy.DELETE_CACHE) { listOf(kind) }
  }

  fun enqueueBenchmarkReportExport() {
    // Only one benchmark export runs at a time; a call while one is active returns without effect.
    if (!_isBenchmarkReportExportActive.compareAndSet(expect = false, update = true)) return

    scope.launch(dispatcher) {
      try {
        exportBenchmarkReport()
      }
      catch (e: CancellationException) {
        // Cancellation is rethrown rather than logged as an export failure.
        throw e
      }
      catch (e: Exception) {
        LOG.warn("Failed to export benchmark report", e)
      }
      finally {
        // Reset in finally so a failed or cancelled export does not block later ones.
        _isBenchmarkReportExportActive.value = false
      }
    }
  }

  companion object {
    val LOG = thisLogger()
  }
}
