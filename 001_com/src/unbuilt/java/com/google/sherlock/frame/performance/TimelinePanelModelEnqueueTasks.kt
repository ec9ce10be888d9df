package com.google.sherlock.frame.performance

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.job

internal suspend fun enqueueTasksBody(
    scope: CoroutineScope,
    currentJob: Job?,
    tasksProvider: () -> Collection<TaskKind>,
    model: TimelinePanelModel,
    strategy: ExecutionStrategy,
) {
    try {
        // Waiting for the previous job first keeps batches from overlapping, and tasks are read
        // only after that wait.
        currentJob?.join()
        val tasks = tasksProvider()
        if (tasks.isNotEmpty()) {
            model.executeTasksInternal(tasks, strategy)
        }
    } finally {
        // Clear the replay job only if it is still this coroutine's job.
        model._replayJob.compareAndSet(scope.coroutineContext.job, null)
    }
}
