package com.google.sherlock.task

import androidx.compose.runtime.internal.StabilityInferred
import com.intellij.openapi.components.Service
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update

/** A service for managing queues of [DeviceTask]s on different devices */
@Service(Service.Level.APP)
@StabilityInferred(parameters = 0)
class DeviceTaskService(private val scope: CoroutineScope) {
  private val deviceQueues = MutableStateFlow(emptyMap<String, DeviceQueue>())
  /**
   * One shared StateFlow per device; entries are never removed here.
   */
  private val cachedTaskFlows = ConcurrentHashMap<String, StateFlow<List<DeviceTask>>>()

  /** Provides a [StateFlow] of the latest [DeviceTask]s created for a given device. */
  fun getTasks(deviceId: String): StateFlow<List<DeviceTask>> =
    cachedTaskFlows.computeIfAbsent(deviceId) {
      // distinctUntilChanged stops changes to other devices from restarting collection;
      // transformLatest switches to a replacement queue's tasks, and no queue yields an empty
      // list.
      deviceQueues
        .map { it[deviceId]?.tasks }
        .distinctUntilChanged()
        .transformLatest { emitAll(it ?: flowOf(emptyList())) }
        .stateIn(scope, SharingStarted.WhileSubscribed(), emptyList())
    }

  /** Creates a queue for [deviceId] with the given [initialTask]. */
  fun createQueue(deviceId: String, initialTask: DeviceTask) {
    DeviceQueue(deviceId, scope).apply {
      submit(listOf(initialTask))
      try {
        // Atomically add only if a queue hadn't been added before
        deviceQueues.update { current ->
          check(!current.contains(deviceId)) { "Queue already exists for device $deviceId" }
          current + (deviceId to this)
        }
      } catch (e: IllegalStateException) {
        // initialTask was already submitted, so the queue that was not registered is cancelled
        // before rethrowing rather than left running.
        cancelAll()
        throw e
      }
    }
  }

  /** Adds [tasks] to the queue for [deviceId]. */
  fun submit(deviceId: String, vararg tasks: DeviceTask) {
    val queue =
      checkNotNull(deviceQueues.value[deviceId]) {
        "Device $deviceId is not connected (no queue exists)"
      }
    queue.submit(tasks.toList())
  }

  /** Cancels and clears the queue for [deviceId]. */
  fun cancelAll(deviceId: String) {
    var removed: DeviceQueue? = null
    // Captured inside update but cancelled outside it, since the lambda may rerun; an unknown
    // device is a no-op.
    deviceQueues.update { current ->
      removed = current[deviceId]
      current - deviceId
    }
    removed?.cancelAll()
  }
}
