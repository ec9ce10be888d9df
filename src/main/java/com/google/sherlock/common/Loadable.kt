package com.google.sherlock.common

import com.google.sherlock.common.Loadable.Failed
import com.google.sherlock.common.Loadable.Loaded
import com.google.sherlock.common.Loadable.Loading
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn

/**
 * Because T is covariant, Loading and Failed fit any Loadable type.
 */
public sealed interface Loadable<out T> {
  public data object Loading: Loadable<Nothing>
  public data class Loaded<T>(val value: T): Loadable<T>
  public data class Failed(val error: Exception): Loadable<Nothing>
}

/**
 * Creates a [StateFlow] of [Loadable] from a [Deferred] that will be loaded with:
 * - [Loading]: immediately after creation of Flow.
 * - [Loaded]: once [await] succeeds.
 * - [Failed]: once [await] fails.
 *
 * @param transform a lambda that maps the output of [Deferred.await] to the final value.
 */
fun <T, R> Deferred<out T>.asLoadableStateFlow(
    scope: CoroutineScope,
    transform: (T) -> R,
): StateFlow<Loadable<R>> =
    loadableFlow { transform(await()) }.stateIn(scope, SharingStarted.Eagerly, Loading)

/**
 * Returns a Flow of [Loadable] running [load].
 *
 * @param onFailure lambda run after any loading [load] fails, before [Failed] is emitted.
 * @param load the lambda to run to start loading.
 */
private fun <T> loadableFlow(
    onFailure: (Exception) -> Unit = {},
    load: suspend () -> T,
): Flow<Loadable<T>> = flow {
  // Loading goes out before load starts, so collectors see it even when load returns immediately.
  emit(Loading)
  val loadable =
      try {
        Loaded(load())
      } catch (e: CancellationException) {
        throw e // Re-throw to propagate cancellation
      } catch (e: Exception) {
        // Any other exception becomes Failed instead of propagating, and the flow still completes
        // normally.
        onFailure(e)
        Failed(e)
      }

  emit(loadable)
}

/** Asynchronously maps the value emitted by [this] flow. */
fun <K, T> StateFlow<K?>.flatMapLatestToLoadableStateFlow(
    scope: CoroutineScope,
    onFailure: (Exception) -> Unit = {},
    load: suspend (K) -> T,
) =
    flatMapLatestToStateFlow(
        scope = scope,
        initialValue = if (value == null) null else Loading,
        transform = { key ->
          if (key != null) {
            // Each non-null key starts a fresh load, beginning again with Loading.
            loadableFlow(onFailure) { load(key) }
          } else {
            // key is null, return a flow of null
            flowOf(null)
          }
        },
    )
