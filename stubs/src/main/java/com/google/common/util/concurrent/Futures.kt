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
  @JvmStatic
  fun <V> addCallback(future: ListenableFuture<V>, callback: FutureCallback<in V>, executor: Executor) {
    future.addListener(
      {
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
