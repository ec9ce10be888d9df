package com.google.sherlock.frame.performance

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * Combines the status flows of the input tasks into a [CombinedTasksStatus]. When there are no
 * tasks, an empty status is emitted.
 */
val CombinedTasksLatestTransform: suspend FlowCollector<CombinedTasksStatus>.(Map<TaskKind, TaskStatus>) -> Unit = { input ->
  val flows = input.values.map { task -> task.status }
  emitAll(
    if (flows.isEmpty()) flowOf(CombinedTasksStatus(0, 0, 0, 0))
    else combine(flows) { CombinedTasksStatusFlow(flows = it) }
  )
}
