// Stand-in for Guava's futures (com.google.common.util.concurrent), the maker's package: the called members only.
package com.google.common.util.concurrent

import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Future

interface ListenableFuture<V> : Future<V> {
  fun addListener(listener: Runnable, executor: Executor)
}

interface FutureCallback<V> {
  fun onSuccess(result: V)

  fun onFailure(t: Throwable)
}

object Futures {
  /** A future that is already done with [value]. */
  @JvmStatic fun <V> immediateFuture(value: V): ListenableFuture<V> = ImmediateFuture(value, null)

  /** A future that has already failed with [throwable]. */
  @JvmStatic fun <V> immediateFailedFuture(throwable: Throwable): ListenableFuture<V> = ImmediateFuture(null, throwable)

  @JvmStatic
  fun <V> addCallback(future: ListenableFuture<V>, callback: FutureCallback<in V>, executor: Executor) {
    future.addListener(
      {
        // Only ExecutionException and CancellationException reach onFailure here. Guava's
        // addCallback also passes any other RuntimeException or Error from get to onFailure.
        val value =
          try {
            future.get()
          } catch (e: ExecutionException) {
            callback.onFailure(e.cause ?: e)
            return@addListener
          } catch (e: CancellationException) {
            callback.onFailure(e)
            return@addListener
          }
        callback.onSuccess(value)
      },
      executor,
    )
  }
}

object MoreExecutors {
  @JvmStatic fun directExecutor(): Executor = Executor { it.run() }
}

private class ImmediateFuture<V>(private val value: V?, private val failure: Throwable?) : ListenableFuture<V> {
  override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)

  override fun cancel(mayInterruptIfRunning: Boolean) = false

  override fun isCancelled() = false

  override fun isDone() = true

  @Suppress("UNCHECKED_CAST")
  override fun get(): V = if (failure != null) throw ExecutionException(failure) else value as V

  override fun get(timeout: Long, unit: java.util.concurrent.TimeUnit): V = get()
}
