/*
 * Each value passes through the suspending transform, and the result is emitted downstream in
 * order; a throwing transform emits nothing.
 */
package com.google.sherlock.common

import kotlinx.coroutines.flow.FlowCollector

class MapAsyncFlowCollector<T>(
  private val downstream: FlowCollector<Any?>,
  private val transform: suspend (T) -> Any?,
) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    downstream.emit(transform(value))
  }
}
