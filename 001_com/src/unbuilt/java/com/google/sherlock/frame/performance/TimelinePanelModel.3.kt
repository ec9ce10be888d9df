package com.google.sherlock.frame.performance

import com.google.sherlock.common.CombinedProgressState
import com.google.sherlock.frame.BaseModel
import com.google.sherlock.register.Device
import com.google.sherlock.workflow.capture.recording.replay.ReplayCaptureUtils
import com.google.sherlock.workflow.capture.recording.replay.benchmarking.BenchmarkReplayKind
import com.intellij.openapi.util.io.FileUtil
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeout

class TimelinePanelModel : BaseModel {

  private val replayCaptureUtils: ReplayCaptureUtils

  private val deviceStatus: StateFlow<DeviceStatus>


  private val _taskStatuses = MutableStateFlow<Map<TaskKind, TaskStatus>>(emptyMap())
  suspend fun executeTasksInternal(tasks: Collection<TaskKind>, strategy: ExecutionStrategy) {
    // Register a fresh status for every task that has none yet.
    _taskStatuses.update { currentStatuses ->
      val missingStatuses = tasks.filterNot { currentStatuses.containsKey(it) }.associateWith { task: TaskKind ->
        TaskStatus(taskKind = task)
      }
      // Existing statuses are kept, so a rerun reuses the same TaskStatus objects. When nothing is
      // missing, the map is left unchanged.
      if (missingStatuses.isEmpty()) currentStatuses else currentStatuses + missingStatuses
    }

    for (task in tasks) {
      // Tasks with no status in the map are skipped.
      val taskStatus = _taskStatuses.value[task] ?: continue
      runTimeboxedSafely(taskStatus, strategy) {
        executeTask(task, taskStatus, strategy)
      }
    }
  }

  /**
   * The exhaustive when means every new TaskKind must be mapped here.
   */
  private fun getBenchmarkReplayKind(taskKind: TaskKind): BenchmarkReplayKind? {
    return when (taskKind) {
      TaskKind.TIMELINE -> BenchmarkReplayKind.BenchmarkTimeline
      TaskKind.TIMELINE_SEQUENTIAL -> BenchmarkReplayKind.BenchmarkTimelineSequential
      TaskKind.FRAME_TIMING -> BenchmarkReplayKind.BenchmarkFrameTiming
      TaskKind.FRAME_GPU_COUNTERS -> BenchmarkReplayKind.BenchmarkFrameGpuCounters
      TaskKind.RENDER_PASS_TIMING -> BenchmarkReplayKind.BenchmarkRenderPassTiming
      TaskKind.RENDER_PASS_GPU_COUNTERS -> BenchmarkReplayKind.BenchmarkRenderPassGpuCounters
      TaskKind.SCREENSHOT -> null
      TaskKind.EXPORT_RENDER_DOC -> null
    }
  }

  
  /**
   * Kinds without a benchmark replay return without deleting anything. The second samples file is
   * named from filteredFile, not benchmarkFile.
   */
  private fun deleteBenchmarkArtifacts(taskKind: TaskKind) {
    val replayKind = getBenchmarkReplayKind(taskKind) ?: return
    val benchmarkFileName = replayCaptureUtils.benchmarkResultFileName(replayKind.shortName)
    val benchmarkFile = File(getBenchmarkCacheDir(), benchmarkFileName)
    val filteredFile = artifactFile(benchmarkFile, "_filtered.perfetto")

    FileUtil.delete(benchmarkFile)
    FileUtil.delete(artifactFile(benchmarkFile, "_samples.json"))
    FileUtil.delete(artifactFile(benchmarkFile, "_stats.json"))
    FileUtil.delete(filteredFile)
    FileUtil.delete(artifactFile(filteredFile, "_samples.json"))
    FileUtil.delete(artifactFile(benchmarkFile, "_final.json"))
  }

  class CacheMissException : Exception("Task cache miss")

  private suspend fun runTimeboxedSafely(taskStatus: TaskStatus,
                                         strategy: ExecutionStrategy,
                                         block: suspend () -> Unit) {
    /**
     * A non-timeout cancellation is rethrown before any status change, so the status stays
     * InProgress in that case.
     */
    taskStatus.status.value = CombinedProgressState.ProgressState.InProgress
    try {
      withTimeout(INDIVIDUAL_BENCHMARK_TIMEOUT) { block() }
      taskStatus.status.value = CombinedProgressState.ProgressState.Success
      // The step label is cleared only on success, so the warning below can report the step where
      // a failure happened.
      taskStatus.currentTaskLabel.value = null
    } catch (e: Exception) {
      // Real cancellations propagate; timeouts are reported as task failures.
      if (e is CancellationException && e !is TimeoutCancellationException) throw e
      // Cancellation is checked first because TimeoutCancellationException is a
      // CancellationException. A CacheMissException resets the task to NotStarted rather than
      // marking it failed.
      when (e) {
        is CacheMissException -> taskStatus.status.value = CombinedProgressState.ProgressState.NotStarted
        else -> {
          // This catch block will handle TimeoutCancellationExceptions and any other unexpected errors.
          if (taskStatus.status.value !is CombinedProgressState.ProgressState.Failure) {
            // Set a generic failure state ONLY if a more specific one wasn't already set.
            taskStatus.status.value = CombinedProgressState.ProgressState.Failure(
              e.message ?: "Unknown error during task: ${taskStatus.taskKind.displayName}")
          }
          // With CACHE_ONLY, failures still set the status but are not logged.
          if (strategy != ExecutionStrategy.CACHE_ONLY) {
            LOG.warn("Error or timeout during task ${taskStatus.taskKind.displayName} at step: ${taskStatus.currentTaskLabel.value}", e)
          }
        }
      }
    }
  }

  private suspend fun getDevice(): Device {
    // This suspends until a device is connected, with no timeout of its own.
    val connectedStatus = deviceStatus.first { it is DeviceStatus.DeviceConnected } as? DeviceStatus.DeviceConnected
                          ?: throw Exception("Expected device isn't connected")
    val device = connectedStatus.device

    // Only device initialization is bounded by DEVICE_INIT_TIMEOUT.
    withTimeout(DEVICE_INIT_TIMEOUT) {
      initializeDevice(device)
    }
    return device
  }

  private suspend fun captureBenchmarkPerfetto(replayKind: BenchmarkReplayKind,
                                       status: TaskStatus,
                                       strategy: ExecutionStrategy): File? {
    // This uses the same name as deleteBenchmarkArtifacts, so deletion targets this capture's
    // output.
    val benchmarkFile = File(getBenchmarkCacheDir(), replayCaptureUtils.benchmarkResultFileName(replayKind.shortName))

    return captureReplayArtifact(replayKind,
                                 benchmarkFile,
                                 status,
                                 strategy,
                                 "Recording trace")
  }
}
