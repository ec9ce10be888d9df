/*
 * Each value passes through a plain, non-suspending transform, and the result is emitted
 * downstream once per value, in order.
 */
package com.google.sherlock.common

import kotlinx.coroutines.flow.FlowCollector

class MapToStateFlowCollector<T>(
  private val downstream: FlowCollector<Any?>,
  private val transform: (T) -> Any?,
) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    downstream.emit(transform(value))
  }
}
