/*
 * Holds a GPU counters tab's state: the filter text and the selected counter, each in a
 * MutableStateFlow that changes only through setFilterText or selectCounter. filteredCounters
 * combines the filter text with the counter list in the model's scope.
 */
package com.google.sherlock.frame.performance

import com.google.sherlock.common.combineToStateFlow
import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.benchmark.FrameGpuCounters
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class FrameGpuCountersTabModel(
    override val project: Project,
    override val scope: CoroutineScope,
    val frameGpuCounters: StateFlow<List<FrameGpuCounters.GpuCounter>>,
) : BaseModel {
    // contents: filter text + filtered counters.
    private val filterText = MutableStateFlow("")
    /**
     * A filter of "mem" keeps a counter named "GPU Memory Read", because the match ignores case;
     * an empty or whitespace-only filter returns the list unchanged.
     */
    val filteredCounters =
        filterText.combineToStateFlow(
            frameGpuCounters,
            scope,
        ) { filterText, rows ->
            if (filterText.isBlank()) {
                rows
            } else {
                // Naive implementation to filter the rows by the name field.
                rows.filter { it.name.contains(filterText, ignoreCase = true) }
            }
        }

    private val _selectedCounter = MutableStateFlow<FrameGpuCounters.GpuCounter?>(null)
    val selectedCounter = _selectedCounter.asStateFlow()

    fun selectCounter(counter: FrameGpuCounters.GpuCounter?) {
        _selectedCounter.value = counter
    }

    fun setFilterText(text: String) {
        filterText.value = text
    }
}
