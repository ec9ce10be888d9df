package com.google.sherlock.common

import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Creates a child coroutine scope whose context is a combination of the context of this coroutine scope, a new
 * (optionally supervisor) Job that is a child of this scope's Job, and the provided coroutine context. If a parent
 * disposable is provided, the new scope is cancelled when it is disposed.
 */
public fun CoroutineScope.createChildScope(isSupervisor: Boolean = false, context: CoroutineContext = EmptyCoroutineContext, parentDisposable: Disposable? = null): CoroutineScope {
  val newJob = if (isSupervisor) SupervisorJob(parent = coroutineContext.job) else Job(parent = coroutineContext.job)
  // Later context elements win, so newJob replaces the inherited Job; a Job inside context would
  // replace newJob, and disposal would then cancel that Job.
  val scope = CoroutineScope(this.coroutineContext + newJob + context)
  parentDisposable?.let { cancelJobOnDispose(it, scope.coroutineContext.job) }
  return scope
}

/**
 * Cancels the provided Job if the provided parent Disposable is disposed.
 */
private fun cancelJobOnDispose(disposable: Disposable, job: Job) {
  // The name is read now, so the callback captures only the string and the job.
  val disposableId = disposable.toString()
  // A job that is already cancelled keeps its existing cause.
  Disposer.register(disposable) { if (!job.isCancelled) job.cancel(CancellationException("$disposableId has been disposed.")) }
}

/**
 * Suspends until this [ListenableFuture] completes and returns its result.
 *
 * Behavior:
 * - If the `Future` completes successfully, returns its value.
 * - If the `Future` completes exceptionally, throws the exception.
 * - If the coroutine is cancelled while awaiting, cancels the `Future`.
 */
public suspend fun <T> ListenableFuture<T>.await(): T = suspendCancellableCoroutine { continuation ->
  Futures.addCallback(this, object : FutureCallback<T> {
    override fun onSuccess(result: T) {
      continuation.resume(result)
    }

    override fun onFailure(t: Throwable) {
      // A cancelled future also reaches here, with a CancellationException.
      continuation.resumeWithException(t)
    }
  }, MoreExecutors.directExecutor())

  // true lets the future interrupt its running task.
  continuation.invokeOnCancellation { cancel(true) }
}
