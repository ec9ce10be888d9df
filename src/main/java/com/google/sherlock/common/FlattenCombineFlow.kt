@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.google.sherlock.common

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

class FlattenCombineFlow(
  private val flowArray: Array<Flow<Any?>>,
) : Flow<Any?> {
  // Emits the latest values of all flows together each time one of them changes.
  override suspend fun collect(collector: FlowCollector<Any?>) {
    // Nothing is emitted until every flow has produced at least one value.
    collector.combineInternal(flowArray, arrayFactory = { arrayOfNulls(flowArray.size) }) {
      // The list keeps flowArray's order, one latest value per flow.
      emit(it.toList())
    }
  }
}
