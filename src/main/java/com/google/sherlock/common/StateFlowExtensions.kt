/*
 * Extension functions turn StateFlow transformations (map, async map, flat-map-latest, combine,
 * list flattening) back into StateFlows by calling stateIn with SharingStarted.Eagerly in the
 * given scope. Each helper takes its initial value from the receivers' current values where it can
 * run the transform at once; the suspending and flat-mapping helpers take an explicit initial
 * value instead. Collection starts at once and lasts as long as the scope does.
 */
package com.google.sherlock.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

/**
 * The current value must be non-null when this is called, because the transform runs on it at
 * once.
 */
fun <T> StateFlow<T?>.nonNull(scope: CoroutineScope) : StateFlow<T> {
  return mapToStateFlow(scope) { it!! }
}

/**
 * transform runs once on the current value to build the initial state, then again for each
 * emission.
 */
fun <T, R> StateFlow<T>.mapToStateFlow(scope: CoroutineScope, transform: (T) -> R): StateFlow<R> {
  return map(transform).stateIn(scope, SharingStarted.Eagerly, transform(value))
}

fun <T, R> StateFlow<T>.mapAsyncToStateFlow(
  scope: CoroutineScope,
  initialValue: R,
  transform: suspend (T) -> R,
): StateFlow<R> {
  // The result holds initialValue until the first transform finishes; emissions are transformed
  // one after another, in order.
  return map { transform(it) }.stateIn(scope, SharingStarted.Eagerly, initialValue)
}

fun <T, R> StateFlow<T>.mapAsyncToStateFlow(scope: CoroutineScope, transform: suspend (T) -> R): StateFlow<R?> {
  return mapAsyncToStateFlow(scope, null, transform)
}

fun <T, R> StateFlow<T>.flatMapLatestToStateFlow(
  scope: CoroutineScope,
  initialValue: R,
  transform: (T) -> Flow<R>,
): StateFlow<R> {
  // transformLatest cancels the previous inner flow as soon as the receiver emits a new value.
  return transformLatest { emitAll(transform(it)) }.stateIn(scope, SharingStarted.Eagerly, initialValue)
}

fun <T, V, R> StateFlow<T>.combineToStateFlow(other: StateFlow<V>, scope: CoroutineScope, combine: (T, V) -> R): StateFlow<R> {
  // The initial state comes from both flows' current values, so the result is never empty.
  return this.combine(other, combine).stateIn(scope, SharingStarted.Eagerly, combine(this.value, other.value))
}

// Pairs up the first two flows, then combines that pair with the third.
fun <T, V1, V2, R> StateFlow<T>.combineToStateFlow(
  other1: StateFlow<V1>,
  other2: StateFlow<V2>,
  scope: CoroutineScope,
  combine: (T, V1, V2) -> R,
): StateFlow<R> {
  // The pairing step makes an intermediate StateFlow that is also collected eagerly in scope.
  return combineToStateFlow(other1, scope, { t, v1 -> t to v1 }).combineToStateFlow(other2, scope) { tv1, v2 ->
    combine(tv1.first, tv1.second, v2)
  }
}

// Nests the first three flows as ((t, v1), v2), then combines that with the fourth.
fun <T, V1, V2, V3, R> StateFlow<T>.combineToStateFlow(
  other1: StateFlow<V1>,
  other2: StateFlow<V2>,
  other3: StateFlow<V3>,
  scope: CoroutineScope,
  combine: (T, V1, V2, V3) -> R,
): StateFlow<R> {
  return combineToStateFlow(other1, other2, scope) { t, v1, v2 -> t to v1 to v2 }.combineToStateFlow(other3, scope) { tv12, v3 ->
    combine(tv12.first.first, tv12.first.second, tv12.second, v3)
  }
}

suspend fun <T> Flow<T>.awaitFirstState(state: T): T {
  // Returns the first element equal to state; if the flow completes without one, first() throws.
  return filter { it == state }.first()
}

inline fun <reified T> Iterable<StateFlow<T>>.flatten(scope: CoroutineScope): StateFlow<List<T>> {
  // The initial list keeps iteration order; an empty iterable gives an empty initial list.
  return combine(asIterable()) { it.toList() }.stateIn(scope, SharingStarted.Eagerly, map { it.value })
}
