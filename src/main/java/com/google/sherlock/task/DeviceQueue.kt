/*
 * Runs batches of device tasks strictly one after another for a single device, inside a child
 * coroutine scope. submit appends a batch to an observable task list and sends it on an unbounded
 * channel. One consumer coroutine, started at construction, drains that channel: before each task
 * it wakes the device best-effort, then runs the task in a lazy async job that is cancelled if the
 * task's client job completes with a cause, and logs an analytics event for the outcome. cancelAll
 * closes the channel, cancels the scope and fails tasks that never started.
 */
package com.google.sherlock.task

import com.android.tools.sherlock.common.analytics.SherlockAnalytics
import com.android.tools.sherlock.common.analytics.log
import com.google.sherlock.common.CombinedProgressState
import com.google.sherlock.common.createChildScope
import com.google.sherlock.deviceconnection.DeviceConnectionManager
import com.google.wireless.android.sdk.stats.SherlockEvent
import com.intellij.openapi.diagnostic.Logger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * A sequential task queue for a single Android device.
 *
 * Tasks are submitted via [submit] and executed one-at-a-time in a dedicated
 * CoroutineScope.
 */
class DeviceQueue(val deviceId: String, parentScope: CoroutineScope) {
    private val queueScope: CoroutineScope = parentScope.createChildScope(true)

    /**
     * Holds tasks that were submitted and have not finished yet; submit adds them and the consumer
     * removes each one by identity once it ends.
     */
    private val _tasks = MutableStateFlow<List<DeviceTask>>(emptyList())
    val tasks: StateFlow<List<DeviceTask>> = _tasks.asStateFlow()

    /**
     * With unlimited capacity, trySend in submit fails only after cancelAll has closed the
     * channel.
     */
    private val taskChannel = Channel<List<DeviceTask>>(Channel.UNLIMITED)

    /**
     * The channel and scope are declared above this block, so they are already initialised when
     * the consumer starts.
     */
    init {
        startProcessing()
    }

    private fun startProcessing() {
        queueScope.launch {
            // A single loop consumes the channel, so tasks run in submission order, batch by
            // batch, and never overlap; the loop ends when the channel is closed and drained or
            // the scope is cancelled.
            for (group in taskChannel) {
                for (task in group) {
                    try {
                        // If the client job has already finished, the task is skipped without
                        // running and is logged as a cancellation; the finally block still removes
                        // it from the list.
                        if (!task.clientJob.isActive) {
                            LOG.info("Task ${task.label} skipped because its scope was cancelled")
                            logFailure(
                                task.label,
                                SherlockEvent.DeviceTaskEventMetadata.FailureReason
                                    .DEVICE_TASK_FAILURE_REASON_CANCELLATION,
                            )
                            continue
                        }
                        // Starting lazily puts the cancellation hook below in place before any of
                        // the task's code runs.
                        val taskDeferred =
                            queueScope.async(start = CoroutineStart.LAZY) {
                                try {
                                    // Perform per-device prep work before running the task
                                    prepareForTask(deviceId)
                                    task.run()
                                } catch (e: CancellationException) {
                                    task.markFailed("Task cancelled")
                                    throw e
                                } catch (e: Exception) {
                                    task.markFailed(e.message ?: "Unknown error")
                                }
                            }

                        // Cancel the execution when the client's job fails or is cancelled
                        val handle =
                            task.clientJob.invokeOnCompletion { cause ->
                                if (cause != null) {
                                    // This cancels only this task's job, not the queue; await then
                                    // throws CancellationException, which the outer catch handles.
                                    taskDeferred.cancel()
                                }
                            }

                        try {
                            taskDeferred.start()
                            taskDeferred.await()
                            // The result is read from the task status because failures inside the
                            // async block end as markFailed, not as an exception.
                            if (task.status.value is CombinedProgressState.ProgressState.Success) {
                                logEvent(task.label, true)
                            } else {
                                logFailure(
                                    task.label,
                                    SherlockEvent.DeviceTaskEventMetadata.FailureReason.DEVICE_TASK_FAILURE_REASON_UNKNOWN,
                                )
                            }
                        } finally {
                            // Disposing keeps a later completion of the client job from reaching a
                            // task that has already finished.
                            handle.dispose()
                        }
                    } catch (e: CancellationException) {
                        logFailure(
                            task.label,
                            SherlockEvent.DeviceTaskEventMetadata.FailureReason
                                .DEVICE_TASK_FAILURE_REASON_CANCELLATION,
                        )
                        // When cancelAll has cancelled the queue coroutine itself, the exception
                        // is rethrown to end the loop; otherwise only this task was cancelled and
                        // the loop moves on to the next task.
                        if (!isActive) {
                            throw e
                        }
                        LOG.info("Task ${task.label} was cancelled locally on device $deviceId")
                    } catch (e: Exception) {
                        logFailure(
                            task.label,
                            SherlockEvent.DeviceTaskEventMetadata.FailureReason
                                .DEVICE_TASK_FAILURE_REASON_UNKNOWN,
                        )
                        LOG.warn("Task ${task.label} failed on device $deviceId", e)
                    } finally {
                        _tasks.update { currentTasks ->
                            currentTasks.filter {
                                // Comparing by identity removes only this instance, even when an
                                // equal task is also queued.
                                it !== task
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Hook for any preparation that should happen immediately before each task
     * executes on this device.
     */
    private suspend fun prepareForTask(deviceId: String) {
        wakeDeviceBestEffort(deviceId)
    }

    private suspend fun wakeDeviceBestEffort(deviceId: String) {
        try {
            val conn = DeviceConnectionManager.getInstance().getConnection(deviceId)
            conn.wake()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // Ignore: preparation is best-effort only.
        }
    }

    /**
     * Add group of [DeviceTask]s to this queue.
     */
    fun submit(batch: List<DeviceTask>) {
        // The list is updated before sending; otherwise the consumer could finish and remove a
        // task before it was added, leaving a stale entry.
        _tasks.update { it + batch }
        val sendResult = taskChannel.trySend(batch)
        if (sendResult.isFailure) {
            // This matches by equality, unlike the identity filter the consumer uses.
            _tasks.update { currentTasks ->
                currentTasks.filter {
                    it !in batch
                }
            }
            batch.forEach { task ->
                task.markFailed("Queue for device $deviceId is closed")
            }
        }
    }

    /**
     * Cancel every task in the queue.
     */
    fun cancelAll() {
        // The channel is closed first, so any later submit fails at once instead of queuing work
        // for a consumer that is gone.
        taskChannel.close()
        queueScope.cancel()

        // Mark remaining tasks that never started as failed so they update their state
        val tasksToCancel = _tasks.getAndUpdate { emptyList() }
        tasksToCancel.forEach { task ->
            if (task.status.value is CombinedProgressState.ProgressState.NotStarted) {
                task.markFailed("Queue closed")
            }
        }
    }

    private fun logFailure(
        taskLabel: String,
        failureReason: SherlockEvent.DeviceTaskEventMetadata.FailureReason,
    ) {
        logEvent(taskLabel, false, failureReason)
    }

    private fun logEvent(
        taskLabel: String,
        isSuccess: Boolean,
        failureReason: SherlockEvent.DeviceTaskEventMetadata.FailureReason? = null,
    ) {
        // A failure reason is set only when one is given, so success events carry none.
        val metadataBuilder =
            SherlockEvent.DeviceTaskEventMetadata.newBuilder()
                .setTaskLabel(taskLabel)
                .setIsSuccess(isSuccess)
                .apply { failureReason?.let { setFailureReason(it) } }
        val event =
            SherlockAnalytics.sherlockEvent(SherlockEvent.Type.DEVICE_TASK_EVENT)
                .setDeviceTaskEventMetadata(metadataBuilder)

        event.log()
    }

    companion object {
        private val LOG = Logger.getInstance(DeviceQueue::class.java.name)
    }
}
