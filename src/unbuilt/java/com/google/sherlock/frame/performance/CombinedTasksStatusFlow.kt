// combineInternal is the library-internal helper that the inlined combine() delegates to.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.google.sherlock.frame.performance

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

/**
 * Combines the Boolean flows in flowArray into a single stream of CombinedTasksStatus values.
 */
class CombinedTasksStatusFlow(private val flowArray: Array<Flow<Boolean>>) :
    Flow<CombinedTasksStatus> {

    override suspend fun collect(collector: FlowCollector<CombinedTasksStatus>) {
        // Nothing is emitted until every flow has emitted once; then, on each new value, an array
        // from CombinedTasksArrayFactory holds the latest values and goes to
        // CombinedTasksTransform.
        return collector.combineInternal(
            flowArray,
            CombinedTasksArrayFactory(flowArray),
            CombinedTasksTransform(null),
        )
    }
}
