/*
 * Splits a list into Single items and Grouped runs, each run bracketed by a start and an end
 * marker. Markers are checked first, then one pass builds the result; each Grouped keeps its inner
 * items and both marker values.
 */
package com.google.sherlock.frame.data.commandtree

import androidx.compose.runtime.internal.StabilityInferred
import com.intellij.util.containers.tail

@StabilityInferred(parameters = 1)
object ListGrouper {
    sealed class SingleOrGrouped<T> {
        @StabilityInferred(parameters = 1)
        data class Single<T>(val single: T) : SingleOrGrouped<T>()

        @StabilityInferred(parameters = 1)
        data class Grouped<T>(val singles: List<Single<T>>, val start: T, val end: T) : SingleOrGrouped<T>()
    }

    fun<T> groupList(list: List<T>, isGroupStart: (T) -> Boolean, isGroupEnd: (T) -> Boolean): List<SingleOrGrouped<T>> {
        // This check must come first: the loop below calls first() on the open group at each end
        // marker, which needs a prior start.
        if (!hasValidStartAndStopMarkers(list, isGroupStart, isGroupEnd)) {
            throw IllegalArgumentException("Unexpected open/close of grouping")
        }
        return buildList {
            var currentGroup = mutableListOf<SingleOrGrouped.Single<T>>()
            list.forEach {
                if (isGroupStart(it)) {
                    currentGroup = mutableListOf(SingleOrGrouped.Single(it))
                } else if (isGroupEnd(it)) {
                    // The start marker sits first in currentGroup, so tail() leaves only inner
                    // items; [S, a, b, E] gives Grouped([a, b], S, E).
                    add(SingleOrGrouped.Grouped(currentGroup.tail(), currentGroup.first().single, it))
                    currentGroup = mutableListOf()
                } else {
                    // An empty currentGroup means the item is outside any group.
                    if (currentGroup.isEmpty()) {
                        add(SingleOrGrouped.Single(it))
                    } else {
                        currentGroup.add(SingleOrGrouped.Single(it))
                    }
                }
            }
        }
    }

    private fun <T> hasValidStartAndStopMarkers(list: List<T>, isGroupStart: (T) -> Boolean, isGroupEnd: (T) -> Boolean): Boolean {
        var depth = 0
        list.forEach {
            if (isGroupStart(it)) {
                depth++
            } else if (isGroupEnd(it)) {
                depth--
            }
            // Groups may not nest, and an end needs an open group
            if (depth !in 0..1) {
                return false
            }
        }
        // A depth of 1 at the end means a group was never closed.
        return depth == 0
    }
}
