/*
 * Exposes a Deferred as a StateFlow that starts at Loading and, once the await finishes, holds
 * Loaded with the transformed value or Failed with the exception.
 */
package com.google.sherlock.common

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn

@Suppress("TooGenericExceptionCaught")
fun <T, R> Deferred<T>.asLoadableStateFlow(
  scope: CoroutineScope,
  transform: (T) -> R,
): StateFlow<Loadable<R>> =
  flow {
      val value =
        try {
          // A throw from transform also ends up as Failed.
          Loadable.Loaded(transform(await()))
        } catch (e: CancellationException) {
          throw e
        } catch (e: Exception) {
          Loadable.Failed<R>(e)
        }
      emit(value)
    }
    .stateIn(scope, SharingStarted.Eagerly, Loadable.Loading)
