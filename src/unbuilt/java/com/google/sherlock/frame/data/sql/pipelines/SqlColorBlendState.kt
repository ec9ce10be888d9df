/*
 * Reads one pipeline's color blend state from SQL tables through Exposed. get opens a suspending
 * transaction and left-joins the blend state row to the logic op name table. It then selects the
 * state id, the enable flag, the op name and the four blend constants, and maps the row into a
 * ColorBlendState, using parseLogicOp for the optional VkLogicOp.
 */
package com.google.sherlock.frame.data.sql.pipelines

import androidx.compose.runtime.internal.StabilityInferred
import com.google.sherlock.frame.data.sql.tables.ColorBlendStatesTable
import com.google.sherlock.frame.data.sql.tables.VkLogicOpTable
import com.google.sherlock.frame.data.sql.utils.SqlEnums
import com.google.sherlock.frame.pipelines.colorblend.ColorBlendState
import com.google.sherlock.frame.vulkan.enums.VkLogicOp
import org.jetbrains.exposed.v1.core.ResultRow
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.leftJoin
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

@StabilityInferred(parameters = 1)
object SqlColorBlendState {

  /**
   * single() throws unless exactly one row matches the pipeline, so a pipeline with no color blend
   * state, or with several, fails the call.
   */
  suspend fun get(database: Database, pipeline: Int): ColorBlendState = suspendTransaction(database) {
    ColorBlendStatesTable
      .leftJoin(VkLogicOpTable, { logicOp }, { value })
      .select(
        ColorBlendStatesTable.stateId,
        ColorBlendStatesTable.pipeline,
        ColorBlendStatesTable.logicOpEnable,
        VkLogicOpTable.valueName,
        ColorBlendStatesTable.blendConstantsR,
        ColorBlendStatesTable.blendConstantsG,
        ColorBlendStatesTable.blendConstantsB,
        ColorBlendStatesTable.blendConstantsA,
      )
      .where { ColorBlendStatesTable.pipeline eq pipeline }
      .map {
        ColorBlendState(
          it[ColorBlendStatesTable.stateId].toInt(),
          parseLogicOp(it),
          it[ColorBlendStatesTable.blendConstantsR].toFloat(),
          it[ColorBlendStatesTable.blendConstantsG].toFloat(),
          it[ColorBlendStatesTable.blendConstantsB].toFloat(),
          it[ColorBlendStatesTable.blendConstantsA].toFloat(),
        )
      }
      .single()
  }

  private fun parseLogicOp(row: ResultRow): VkLogicOp? {
    if (!SqlEnums.toBoolean(row, ColorBlendStatesTable.logicOpEnable)) {
      return null
    }
    // The left join leaves the name null when no op table row matches, which gives null here.
    // Otherwise the stored name must equal a VkLogicOp constant name, or valueOf throws.
    return row.getOrNull(VkLogicOpTable.valueName)?.let { VkLogicOp.valueOf(it) }
  }
}
