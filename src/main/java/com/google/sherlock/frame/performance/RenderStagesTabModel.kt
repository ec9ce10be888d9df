/*
 * Turns the render-stage timing result into numbered table rows and keeps the table's selected row
 * in step with the shared stage selection. [rows] comes from the timing flow, and [selectedRow]
 * comes from [rows] plus the shared selection. [selectRow] only reports a choice through
 * [onSelectRenderStage]; the model itself never writes the selection flow.
 */
package com.google.sherlock.frame.performance

import com.android.tools.sherlock.common.stats.Statistics.EstimatedAverage
import com.google.sherlock.common.combineToStateFlow
import com.google.sherlock.common.mapToStateFlow
import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.benchmark.RenderStageTimeStatisticsProcessor
import com.google.sherlock.frame.benchmark.RenderStageType
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Model for the [RenderStagesTab]: one row a render stage of the render-stage timing statistics, in
 * frame order. The selected row is the shared [selectedRenderStage] (type and rank among that type),
 * so the timeline and this table select the same stage; selecting a row hands it to
 * [onSelectRenderStage].
 */
class RenderStagesTabModel(
  override val project: Project,
  override val scope: CoroutineScope,
  renderStageTimingStats: StateFlow<RenderStageTimeStatisticsProcessor.Result?>,
  selectedRenderStage: MutableStateFlow<SelectedRenderStage?>,
  val onSelectRenderStage: (SelectedRenderStage?) -> Unit,
) : BaseModel {
  /** A render stage's row: its debug name (or [defaultName]), type and average duration in milliseconds. */
  data class Row(val number: Int, val name: String, val type: RenderStageType, val durationMs: EstimatedAverage)

  /**
   * A null result gives an empty list. Numbers count from 1, so a third stage with a blank debug
   * name becomes "Render Stage 3".
   */
  val rows: StateFlow<List<Row>> =
    renderStageTimingStats.mapToStateFlow(scope) { result ->
      result?.renderStagesEstimatedDuration.orEmpty().mapIndexed { index, stage ->
        Row(index + 1, stage.debugName.ifBlank { defaultName(index + 1) }, stage.type, stage.durationNs.nsToMs())
      }
    }

  /**
   * Recomputed whenever the rows or the selection change; an index outside the rows, such as when
   * nothing matches, gives null.
   */
  val selectedRow: StateFlow<Row?> =
    rows.combineToStateFlow(selectedRenderStage, scope) { rows, selected ->
      rows.getOrNull(SelectedRenderStage.indexOf(rows, selected) { it.type })
    }

  /** Selects [row] (null: nothing). */
  fun selectRow(row: Row?) {
    val current = rows.value
    // Rows differ by their number, so indexOf finds this row's own position in the current
    // snapshot of rows.
    onSelectRenderStage(row?.let { SelectedRenderStage.fromIndex(current, current.indexOf(it)) { stage -> stage.type } })
  }

  companion object {
    /** The name of a render stage without a debug name; [number] counts from 1. */
    fun defaultName(number: Int): String = "Render Stage $number"
  }
}
